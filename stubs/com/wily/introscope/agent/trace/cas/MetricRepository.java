// Stand-in for the agent host (stubs/): a metric's store: a counter (sum of the values) or an
// average; each update writes the metric's value into the agent's metrics under its full name.
package com.wily.introscope.agent.trace.cas;

import com.wily.introscope.agent.AgentShim;
import com.wily.introscope.agent.StandInAgent;
import com.wily.introscope.agent.trace.hc2.WilyTransactionStructure;
import com.wily.introscope.spec.metric.AgentMetric;

public class MetricRepository implements IRepository {
    private final boolean average;
    private String name;
    private long count;
    private long total;

    public MetricRepository(boolean average) {
        this.average = average;
    }

    /** The counter registered under the name, made when there is none yet. */
    public static IRepository counter(String metricName) {
        return WilyTransactionStructure.putIntoGlobalGathererIfAbsent(
                new AAgentMetricArray(new AgentMetric[] { new AgentMetric(metricName) }), new MetricRepository(false));
    }

    void bind(String metricName) {
        name = metricName;
        publish();
    }

    public synchronized void update(Object updater, long value, long time, int hash) {
        count++;
        total += value;
        publish();
    }

    private void publish() {
        try {
            ((StandInAgent) AgentShim.getAgent()).metrics.put(name, Long.valueOf(average && count != 0 ? total / count : total));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
