// Stand-in for the agent host (stubs/): a tracer that reports at most one metric.
package com.wily.introscope.agent.trace;

import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.stat.DataAccumulatorFactory;
import com.wily.introscope.agent.stat.IDataAccumulator;
import com.wily.util.properties.AttributeListing;

public abstract class ASingleMetricTracerFactory extends ATracerFactory {

    public ASingleMetricTracerFactory(IAgent agent, AttributeListing attributes, ProbeIdentification probe, Object sample) {
        super(agent, attributes, probe, sample);
    }

    protected abstract IDataAccumulator createDataAccumulator(String metricName);

    protected DataAccumulatorFactory getDataAccumulatorFactory() {
        return new DataAccumulatorFactory();
    }
}
