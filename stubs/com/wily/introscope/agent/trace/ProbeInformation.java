// Stand-in for the agent host (stubs/): the probe of a traced call.
package com.wily.introscope.agent.trace;

public class ProbeInformation {
    private final ProbeIdentification identification;

    public ProbeInformation(ProbeIdentification identification) {
        this.identification = identification;
    }

    public ProbeIdentification getProbeIdentification() {
        return identification;
    }
}
