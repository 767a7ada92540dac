// Stand-in for the agent host (stubs/): a holder of metrics shared by tracers.
package com.wily.introscope.agent.trace.cas;

public interface ISharedMetricHolder {
}
