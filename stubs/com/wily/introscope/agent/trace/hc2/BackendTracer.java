// Stand-in for the agent host (stubs/): the blame point where a transaction calls out of the application.
package com.wily.introscope.agent.trace.hc2;

import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.util.properties.AttributeListing;

public class BackendTracer extends BlamePointTracer {

    public BackendTracer(IAgent agent, AttributeListing attributes, ProbeIdentification probe, Object sample) {
        super(agent, attributes, probe, sample);
    }
}
