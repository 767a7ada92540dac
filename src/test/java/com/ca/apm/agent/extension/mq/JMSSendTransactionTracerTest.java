/*
 * Checks that JMSSendTransactionTracer, run after BackendTracer around an MQQueueSender send,
 * correlates the message and marks it for MQ tracing in each of the four send overloads. The
 * shared session and queue manager are set up once, and each test then picks the agent settings it
 * needs through StandInHost.profile. With cross-process tracing on, a local queue gets a
 * correlation parameter, CA_APM properties, a stored mark and one dummy on the activity queue. A
 * remote queue gets a reply-to and report value instead, and with tracing off none of this
 * happens.
 */
package com.ca.apm.agent.extension.mq;

import static com.ca.apm.agent.extension.mq.StandInHost.activityQueue;
import static com.ca.apm.agent.extension.mq.StandInHost.tracer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ca.apm.agent.extension.mq.tracer.hc2.JMSSendTransactionTracer;
import com.ibm.mq.StandInQueueManager;
import com.ibm.mq.jms.MQMessageProducer;
import com.ibm.mq.jms.MQQueue;
import com.ibm.mq.jms.MQQueueSession;
import com.ibm.mq.jms.MQSession;
import com.ibm.msg.client.jms.internal.JmsConnectionImpl;
import com.wily.introscope.agent.StandInAgent;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.hc2.BackendTracer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javax.jms.Message;
import javax.jms.TextMessage;
import java.util.List;

/** JMSSendTransactionTracer for each send form. */
class JMSSendTransactionTracerTest {
    /**
     * Profile setting that turns on cross-process tracing; both tests pass it to
     * StandInHost.profile.
     */
    static final String CPT = "introscope.agent.mq.crossprocesstracing.enabled=true";
    static MQSession session;

    @BeforeAll
    static void connect() throws Exception {
        StandInHost.agent();
        StandInQueueManager.define("JMSQM", "jmshost", 1601, "CH").local("ORDERS").remote("REMOTE");
        // The session connects with the same host, port and channel that JMSQM was defined with
        // just above, so its queues resolve to JMSQM; all tests in the class share it.
        session = new MQQueueSession(new JmsConnectionImpl("jmshost", 1601, "CH"));
    }

    /** Sends through the producer of the queue, in the form the parameters give. */
    static TextMessage send(String queueName, final boolean withDestination, final boolean withOptions) throws Exception {
        final MQQueue queue = session.createQueue(queueName);
        final MQMessageProducer producer = session.createProducer(queue);
        final TextMessage message = session.createTextMessage();
        // The parameter array mirrors the overload called below, so the InvocationData that the
        // tracers inspect carries the same arguments as the real send.
        Object[] parameters = withDestination ? (withOptions ? new Object[] { queue, message, 2, 4, 60000L } : new Object[] { queue, message })
                : (withOptions ? new Object[] { message, 2, 4, 60000L } : new Object[] { message });
        // The lambda is the traced call; BackendTracer and JMSSendTransactionTracer both wrap it
        // in the order listed.
        new InvocationData("com.ibm.mq.jms.MQQueueSender", "send", producer, parameters).run(() -> {
            if (withDestination && withOptions) {
                producer.send(queue, message, 2, 4, 60000L);
            } else if (withDestination) {
                producer.send(queue, message);
            } else if (withOptions) {
                producer.send(message, 2, 4, 60000L);
            } else {
                producer.send(message);
            }
            return null;
        }, tracer(BackendTracer.class), tracer(JMSSendTransactionTracer.class));
        return message;
    }

    @Test
    void everySendFormCorrelatesAndLeavesADummyMessageForALocalQueue() throws Exception {
        StandInAgent agent = StandInHost.profile(CPT, "introscope.agent.mq.sysviewtracing.enabled=true");
        for (boolean withDestination : new boolean[] { false, true }) {
            for (boolean withOptions : new boolean[] { false, true }) {
                // Cleared on each pass so the correlation entry checked below belongs to this send
                // form only.
                agent.transactionParameters.clear();
                TextMessage message = send("ORDERS", withDestination, withOptions);
                String form = "destination " + withDestination + ", options " + withOptions;
                // substring(3) drops the three-character "ID:" prefix of a JMS message ID, so the
                // key is "Cor" followed by the rest of the ID.
                assertEquals("IScopeMQID", agent.transactionParameters.get("Cor" + message.getJMSMessageID().substring(3)), form);
                assertNotNull(message.getStringProperty("CA_APM_CorID"), form);
                assertEquals("ORDERS", message.getStringProperty("CA_APM_Destination_Queue_Name"), form);
                assertEquals(0, message.getIntProperty("JMS_IBM_MQMD_Feedback"), form);
                List<Message> dummies = activityQueue(session);
                // Every one of the four passes finds exactly one dummy, so reading the activity
                // queue leaves none behind for the next pass.
                assertEquals(1, dummies.size(), form);
                assertEquals(message.getJMSMessageID(), dummies.get(0).getJMSCorrelationID(), form);
            }
        }
        // Four messages now sit on ORDERS; the first one received carries the mark 99990001 in its
        // feedback, unlike the sender's copy checked above.
        assertEquals(99990001, session.createConsumer(session.createQueue("ORDERS")).receive().getIntProperty("JMS_IBM_MQMD_Feedback"));
    }

    @Test
    void aRemoteQueueGetsTheReplyToAndReportInsteadAndNothingWithoutCrossProcessTracing() throws Exception {
        // Cross-process tracing is on but sysview tracing is off.
        StandInHost.profile(CPT);
        TextMessage remote = send("REMOTE", false, false);
        // For a remote queue the reply-to is set to that queue with mdWriteEnabled=true and the
        // report field is set to 4, while no dummy goes to the activity queue.
        assertEquals("queue:///REMOTE?mdWriteEnabled=true", remote.getJMSReplyTo().toString());
        assertEquals(4, remote.getIntProperty("JMS_IBM_MQMD_Report"));
        assertEquals(0, activityQueue(session).size());

        // A profile with no settings turns cross-process tracing off, so neither the reply-to nor
        // the dummy appears, even for the local queue.
        StandInHost.profile();
        assertNull(send("REMOTE", true, false).getJMSReplyTo());
        send("ORDERS", false, false);
        assertEquals(0, activityQueue(session).size());
    }
}
