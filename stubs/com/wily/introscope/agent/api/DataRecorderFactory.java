// Stand-in for the agent host (stubs/): makes data recorders that write into the agent's metrics.
package com.wily.introscope.agent.api;

import com.wily.introscope.agent.AgentNotAvailableException;
import com.wily.introscope.agent.AgentShim;
import com.wily.introscope.agent.StandInAgent;

public final class DataRecorderFactory {

    public static IntCounterDataRecorder createIntCounterDataRecorder(String metricName) throws AgentNotAvailableException {
        return new IntCounterDataRecorder(((StandInAgent) AgentShim.getAgent()).metrics, metricName);
    }

    public static StringEventDataRecorder createStringEventDataRecorder(String metricName) throws AgentNotAvailableException {
        return new StringEventDataRecorder(((StandInAgent) AgentShim.getAgent()).metrics, metricName);
    }
}
