// Stand-in for the agent host (stubs/): the class and method a probe traces.
package com.wily.introscope.agent.trace;

public class ProbeIdentification {
    private final String className;
    private final String methodName;

    public ProbeIdentification(String className, String methodName) {
        this.className = className;
        this.methodName = methodName;
    }

    public String getProbeClassName() {
        return className;
    }

    public String getProbeMethodName() {
        return methodName;
    }
}
