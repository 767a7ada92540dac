// Stand-in for the agent host (stubs/): the agent's common heartbeat, passed on to map policies.
package com.wily.util.heartbeat;

public class IntervalHeartbeat {
}
