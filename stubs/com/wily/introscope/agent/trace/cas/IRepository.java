// Stand-in for the agent host (stubs/): the store behind a metric.
package com.wily.introscope.agent.trace.cas;

public interface IRepository {

    void update(Object updater, long value, long time, int hash);
}
