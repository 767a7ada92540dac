// Stand-in for the agent host (stubs/): a traced call on the stack.
package com.wily.introscope.agent.trace;

public interface IStackElement {

    long getWallClockStartTime();
}
