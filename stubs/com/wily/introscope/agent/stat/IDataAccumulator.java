// Stand-in for the agent host (stubs/): a metric's accumulator.
package com.wily.introscope.agent.stat;

public interface IDataAccumulator {
}
