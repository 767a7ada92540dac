// Stand-in for the agent host (stubs/): a metric's full name.
package com.wily.introscope.spec.metric;

public class AgentMetric {
    private final String name;

    public AgentMetric(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
