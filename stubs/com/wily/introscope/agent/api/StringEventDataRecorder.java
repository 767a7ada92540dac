// Stand-in for the agent host (stubs/): a data recorder holding a string value.
package com.wily.introscope.agent.api;

import java.util.Map;

public class StringEventDataRecorder {
    private final Map<String, Object> metrics;
    private final String name;

    StringEventDataRecorder(Map<String, Object> metrics, String name) {
        this.metrics = metrics;
        this.name = name;
    }

    public void recordDataPoint(String value) {
        metrics.put(name, value);
    }

    public boolean isRemoved() {
        return false;
    }

    public boolean isShutoff() {
        return false;
    }
}
