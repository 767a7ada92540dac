/*
 * Checks MQPutTransactionTracer, run after BackendTracer, on MQQueue.put, MQQueueManager.put1 and
 * MQDistributionList.put against the shared PUTQM connection. With cross-process tracing on, a
 * local queue put records a correlation parameter and CA_APM properties, marks the stored message,
 * and writes one dummy to the activity queue. Alias, remote and dynamic queues are handled by
 * queue type. Excluded queues and profiles with tracing off record nothing.
 */
package com.ca.apm.agent.extension.mq;

import static com.ca.apm.agent.extension.mq.StandInHost.activityQueue;
import static com.ca.apm.agent.extension.mq.StandInHost.hex;
import static com.ca.apm.agent.extension.mq.StandInHost.tracer;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.apm.agent.extension.mq.tracer.hc2.MQPutTransactionTracer;
import com.ibm.mq.MQDistributionList;
import com.ibm.mq.MQDistributionListItem;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.StandInQueueManager;
import com.wily.introscope.agent.StandInAgent;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.hc2.BackendTracer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

/** MQPutTransactionTracer on MQQueue.put, MQQueueManager.put1 and MQDistributionList.put. */
class MQPutTransactionTracerTest {
    /**
     * Cross-process tracing setting passed to StandInHost.profile by most tests.
     */
    static final String CPT = "introscope.agent.mq.crossprocesstracing.enabled=true";
    static MQQueueManager qm;

    @BeforeAll
    static void defineQueueManager() throws Exception {
        StandInHost.agent();
        // One manager with queues of every type the tests need: local, alias to LOCAL, remote,
        // model and a queue matched by the exclusion regex.
        qm = StandInHost.connect(StandInQueueManager.define("PUTQM", "puthost", 1501, "CH").local("LOCAL").local("OTHER").local("MARKED")
                .alias("ALIAS", "LOCAL").remote("REMOTE").model("MODEL").local("SECRET.Q"));
    }

    static MQMessage put(final MQQueue queue) throws Exception {
        final MQMessage message = new MQMessage();
        // A body is written so that the put has content.
        message.writeString("order");
        new InvocationData("com.ibm.mq.MQQueue", "put", queue, message).run(() -> { queue.put(message); return null; },
                tracer(BackendTracer.class), tracer(MQPutTransactionTracer.class));
        return message;
    }

    static MQMessage put1(final String queueName) throws Exception {
        final MQMessage message = new MQMessage();
        final MQPutMessageOptions options = new MQPutMessageOptions();
        // The put1 call passes the queue name, message and options as the parameters the tracer
        // reads.
        new InvocationData("com.ibm.mq.MQQueueManager", "put1", qm, queueName, message, options).run(
                () -> { qm.put1(queueName, message, options); return null; }, tracer(BackendTracer.class), tracer(MQPutTransactionTracer.class));
        return message;
    }

    @Test
    void putToALocalQueueCorrelatesMarksAndLeavesADummyMessage() throws Exception {
        StandInAgent agent = StandInHost.profile(CPT, "introscope.agent.mq.sysviewtracing.enabled=true");
        MQMessage message = put(qm.accessQueue("MARKED", 16));

        // The key is "Cor" plus the hex form of the id the put assigned to the message.
        assertEquals("IScopeMQID", agent.transactionParameters.get("Cor" + hex(message.messageId)));
        assertNotNull(message.getStringProperty("CA_APM_CorID"));
        // On the MQ API the destination property has the form queue_//name, whereas the JMS send
        // stores the bare queue name.
        assertEquals("queue_//MARKED", message.getStringProperty("CA_APM_Destination_Queue_Name"));
        // The caller's message ends with feedback 0, while the stored copy read next carries the
        // mark 99990001.
        assertEquals(0, message.feedback);
        MQMessage stored = new MQMessage();
        qm.accessQueue("MARKED", 1).get(stored);
        assertEquals(99990001, stored.feedback);
        List<MQMessage> dummies = activityQueue(qm);
        assertEquals(1, dummies.size());
        // The dummy's correlation id equals the traced message id, which links the two.
        assertArrayEquals(message.messageId, dummies.get(0).correlationId);
        String text = dummies.get(0).readLine();
        // The dummy body lists fields separated by "||", including the manager and queue names.
        assertTrue(text.contains("QUEUE_MANAGER_NAME=PUTQM||QUEUE_NAME=MARKED||"), text);
    }

    @Test
    void crossProcessTracingFollowsTheQueueType() throws Exception {
        StandInHost.profile(CPT);
        // An alias to a local queue is handled like a local queue: its report stays 0 and one
        // dummy is written.
        assertEquals(0, put(qm.accessQueue("ALIAS", 16)).report);
        assertEquals(1, activityQueue(qm).size());

        MQMessage remote = put(qm.accessQueue("REMOTE", 16));
        assertEquals(4, remote.report);
        // For a remote queue the report value is set to 4 and the reply-to points at the admin
        // activity queue, instead of a dummy being written.
        assertEquals("SYSTEM.ADMIN.ACTIVITY.QUEUE", remote.replyToQueueName);
        assertEquals(0, activityQueue(qm).size());

        // A dynamic queue opened from the model gets neither report changes nor a dummy.
        MQMessage dynamic = put(qm.accessQueue("MODEL", 16, null, "DYN.*", null));
        assertEquals(0, dynamic.report);
        assertEquals(0, activityQueue(qm).size());

        // Without cross-process tracing, no report changes or dummies appear for put or put1, even
        // on a remote queue.
        StandInHost.profile();
        assertEquals(0, put(qm.accessQueue("REMOTE", 16)).report);
        put(qm.accessQueue("LOCAL", 16));
        put1("LOCAL");
        assertEquals(0, activityQueue(qm).size());
    }

    @Test
    void excludedQueuesReportNoCorrelation() throws Exception {
        // PUTQM is listed for exclusion, and its regex matches the SECRET.Q queue.
        StandInAgent agent = StandInHost.profile(CPT, "introscope.agent.mq.tracing.exclude.queuemanager.list=PUTQM",
                "PUTQM.mq.tracing.exclude.queues.regex=SECRET\\\\..*");
        assertEquals(0, put(qm.accessQueue("SECRET.Q", 16)).report);
        put1("SECRET.Q");
        // Both put and put1 to the excluded queue record nothing.
        assertTrue(agent.transactionParameters.isEmpty());
        assertEquals(0, activityQueue(qm).size());

        // Other queues on a listed manager are still traced through put1.
        MQMessage message = put1("LOCAL");
        assertEquals("IScopeMQID", agent.transactionParameters.get("Cor" + hex(message.messageId)));
        assertArrayEquals(message.messageId, activityQueue(qm).get(0).correlationId);
    }

    @Test
    void distributionListPutCorrelatesEachItem() throws Exception {
        StandInAgent agent = StandInHost.profile(CPT);
        final MQDistributionListItem[] items = { new MQDistributionListItem(), new MQDistributionListItem() };
        items[0].queueName = "LOCAL";
        items[1].queueName = "OTHER";
        final MQDistributionList list = new MQDistributionList(qm, items, 16, null);
        final MQMessage message = new MQMessage();
        final MQPutMessageOptions options = new MQPutMessageOptions();
        // Only MQPutTransactionTracer wraps this put; it traces each list item separately.
        new InvocationData("com.ibm.mq.MQDistributionList", "put", list, message, options).run(
                () -> { list.put(message, options); return null; }, tracer(MQPutTransactionTracer.class));

        List<MQMessage> dummies = activityQueue(qm);
        assertEquals(2, dummies.size());
        for (int i = 0; i < items.length; i++) {
            // Each item gets its own message id, correlation parameter and dummy, in item order.
            assertEquals("IScopeMQID", agent.transactionParameters.get("Cor" + hex(items[i].messageId)));
            assertArrayEquals(items[i].messageId, dummies.get(i).correlationId);
        }
    }
}
