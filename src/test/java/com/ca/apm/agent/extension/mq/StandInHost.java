package com.ca.apm.agent.extension.mq;

import com.ca.apm.agent.extension.mq.service.MQAgentService;
import com.wily.introscope.agent.AgentShim;
import com.wily.introscope.agent.StandInAgent;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The host's part for the tests: one stand-in agent for the test JVM, registered before any
 * extension class loads, with MQAgentService started once on it.
 */
public final class StandInHost {
    private static File profile;
    private static StandInAgent agent;

    public static synchronized StandInAgent agent() throws Exception {
        if (agent == null) {
            profile = File.createTempFile("profile", ".properties");
            profile.deleteOnExit();
            agent = new StandInAgent(profile);
            AgentShim.register(agent);
            new MQAgentService().IAgentService_startService(agent, new HashMap<Object, Object>());
        }
        return agent;
    }

    /** Writes the profile with these lines and tells the agent it changed. */
    public static StandInAgent profile(String... lines) throws Exception {
        agent();
        Files.write(profile.toPath(), Arrays.asList(lines));
        agent.profileChanged();
        agent.metrics.clear();
        agent.transactionParameters.clear();
        agent.errorSnapshots.clear();
        return agent;
    }
}
