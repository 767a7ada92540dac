// Stand-in for the agent host (stubs/): the metrics a repository serves.
package com.wily.introscope.agent.trace.cas;

import com.wily.introscope.spec.metric.AgentMetric;

public class AAgentMetricArray {
    private final AgentMetric[] metrics;

    public AAgentMetricArray(AgentMetric[] metrics) {
        this.metrics = metrics;
    }

    public String getName() {
        return metrics[0].getName();
    }

    /** Binds a newly registered repository to the metric's name. */
    public void bind(IRepository repository) {
        ((MetricRepository) repository).bind(getName());
    }
}
