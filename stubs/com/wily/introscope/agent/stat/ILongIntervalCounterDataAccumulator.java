// Stand-in for the agent host (stubs/): a per-interval counter.
package com.wily.introscope.agent.stat;

public interface ILongIntervalCounterDataAccumulator extends IDataAccumulator {

    void ILongIntervalCounterDataAccumulator_addSingleIncident();
}
