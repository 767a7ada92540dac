// Stand-in for the agent host (stubs/): thrown while no agent is registered.
package com.wily.introscope.agent;

@SuppressWarnings("serial")
public class AgentNotAvailableException extends Exception {
}
