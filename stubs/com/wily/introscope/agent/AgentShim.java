// Stand-in for the agent host (stubs/): hands out the agent registered before any extension class loads.
package com.wily.introscope.agent;

public final class AgentShim {
    private static volatile IAgent agent;

    public static void register(IAgent registered) {
        agent = registered;
    }

    public static IAgent getAgent() throws AgentNotAvailableException {
        if (agent == null) {
            throw new AgentNotAvailableException();
        }
        return agent;
    }
}
