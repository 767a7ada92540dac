// Stand-in for the agent host (stubs/): a data recorder holding an int value.
package com.wily.introscope.agent.api;

import java.util.Map;

public class IntCounterDataRecorder {
    private final Map<String, Object> metrics;
    private final String name;

    IntCounterDataRecorder(Map<String, Object> metrics, String name) {
        this.metrics = metrics;
        this.name = name;
    }

    public void recordCurrentValue(int value) {
        metrics.put(name, Integer.valueOf(value));
    }

    public boolean isRemoved() {
        return false;
    }

    public boolean isShutoff() {
        return false;
    }
}
