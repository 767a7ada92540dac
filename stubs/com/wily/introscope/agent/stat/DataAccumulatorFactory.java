// Stand-in for the agent host (stubs/): hands out accumulators by metric name.
package com.wily.introscope.agent.stat;

import com.wily.introscope.agent.trace.cas.IRepository;
import com.wily.introscope.agent.trace.cas.MetricRepository;
import com.wily.introscope.spec.metric.ESEException;

public class DataAccumulatorFactory {

    public ILongIntervalCounterDataAccumulator getLongIntervalCounterDataAccumulator(String metricName) throws ESEException {
        final IRepository counter = MetricRepository.counter(metricName);
        return new ILongIntervalCounterDataAccumulator() {
            public void ILongIntervalCounterDataAccumulator_addSingleIncident() {
                counter.update(this, 1, System.currentTimeMillis(), 0);
            }
        };
    }
}
