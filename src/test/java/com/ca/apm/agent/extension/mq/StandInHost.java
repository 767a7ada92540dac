package com.ca.apm.agent.extension.mq;

import com.ca.apm.agent.extension.mq.nameformatter.MQNameFormatter;
import com.ca.apm.agent.extension.mq.service.MQAgentService;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.StandInQueueManager;
import com.ibm.mq.jms.MQMessageConsumer;
import com.ibm.mq.jms.MQSession;
import com.wily.introscope.agent.AgentShim;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.StandInAgent;
import com.wily.introscope.agent.trace.ITracer;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.util.properties.AttributeListing;

import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;

import javax.jms.Message;
import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * The host's part for the tests: one stand-in agent for the test JVM, registered before any
 * extension class loads, with MQAgentService started once on it.
 */
public final class StandInHost {
    private static File profile;
    private static StandInAgent agent;

    /**
     * Made once per JVM and shared by every test; synchronized so two callers can never register
     * two agents or start the service twice.
     */
    public static synchronized StandInAgent agent() throws Exception {
        if (agent == null) {
            // The profile file must exist before the agent is built on it; deleteOnExit removes it
            // when the test JVM ends.
            profile = File.createTempFile("profile", ".properties");
            profile.deleteOnExit();
            agent = new StandInAgent(profile);
            AgentShim.register(agent);
            // Started only after AgentShim.register, so the agent is in place before this
            // extension class runs.
            new MQAgentService().IAgentService_startService(agent, new HashMap<Object, Object>());
        }
        return agent;
    }

    /** Writes the profile with these lines and tells the agent it changed. */
    public static StandInAgent profile(String... lines) throws Exception {
        // Makes sure the agent and its profile file exist; without it the write below would fail
        // on a null profile.
        agent();
        Files.write(profile.toPath(), Arrays.asList(lines));
        agent.profileChanged();
        // Cleared after profileChanged, so each test sees only what it records under the new
        // profile.
        agent.metrics.clear();
        agent.transactionParameters.clear();
        agent.errorSnapshots.clear();
        return agent;
    }

    /** A tracer made as the host makes one from its directive, with a resource name to format. */
    public static ITracer tracer(Class<? extends ITracer> tracerClass) throws Exception {
        // The tracer class needs a public constructor of exactly these four parameter types, or
        // getConstructor throws NoSuchMethodException.
        return tracerClass.getConstructor(IAgent.class, AttributeListing.class, ProbeIdentification.class, Object.class)
                .newInstance(agent(), new AttributeListing("MQ|{hostname}|{queuemanager}|{destinationtype}|{destinationname}",
                        MQNameFormatter.class.getName()), null, null);
    }

    /** Defines an in-memory queue manager and connects to it as a client. */
    public static MQQueueManager connect(StandInQueueManager definition) throws Exception {
        Hashtable<Object, Object> connection = new Hashtable<Object, Object>();
        connection.put("hostname", definition.host);
        connection.put("port", Integer.valueOf(definition.port));
        // With no transport given and a blank name, the stub queue manager is found by host and
        // port. The definition must already be defined there, or this throws MQException.
        return new MQQueueManager("", connection);
    }

    /** Takes every message off the queue manager's SYSTEM.ADMIN.ACTIVITY.QUEUE. */
    public static List<MQMessage> activityQueue(MQQueueManager qm) throws Exception {
        List<MQMessage> messages = new ArrayList<MQMessage>();
        MQQueue queue = qm.accessQueue("SYSTEM.ADMIN.ACTIVITY.QUEUE", 1);
        try {
            // Only an MQException ends the loop, so any failed get, not just an empty queue,
            // returns the messages read so far.
            while (true) {
                MQMessage message = new MQMessage();
                queue.get(message);
                messages.add(message);
            }
        } catch (MQException e) {
            return messages;
        }
    }

    public static String hex(byte[] id) {
        // Zero-padded to 48 hex digits, two per byte of a 24-byte id; signum 1 keeps a set top bit
        // from making the number negative. An id whose only non-zero byte is a last byte of 0x01
        // gives 47 zeros, then 1.
        return String.format("%048X", new BigInteger(1, id));
    }

    /** Takes every JMS message off SYSTEM.ADMIN.ACTIVITY.QUEUE of the session's queue manager. */
    public static List<Message> activityQueue(MQSession session) throws Exception {
        List<Message> messages = new ArrayList<Message>();
        MQMessageConsumer consumer = session.createConsumer(session.createQueue("SYSTEM.ADMIN.ACTIVITY.QUEUE"));
        // Stops at the first null from receive, taken as the queue being empty.
        for (Message message = consumer.receive(); message != null; message = consumer.receive()) {
            messages.add(message);
        }
        return messages;
    }
}
