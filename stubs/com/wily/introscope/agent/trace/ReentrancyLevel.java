// Stand-in for the agent host (stubs/): how a tracer treats calls nested in a traced call.
package com.wily.introscope.agent.trace;

public enum ReentrancyLevel {
    kNone
}
