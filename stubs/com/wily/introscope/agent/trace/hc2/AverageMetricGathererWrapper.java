// Stand-in for the agent host (stubs/): the factory of average (timer) repositories.
package com.wily.introscope.agent.trace.hc2;

public class AverageMetricGathererWrapper {

    public static AverageMetricGathererWrapper getFactory(boolean shared) {
        return new AverageMetricGathererWrapper();
    }
}
