/*
 * Checks JMSMessageConsumerTracer and JMSAsyncMessageAggregator on FacadeMessageListener.onMessage
 * with cross-process tracing on. A message put through the MQ API and received through JMS has no
 * JMSDestination; for it, the tracers set the queue manager, host and queue attributes and count
 * responses. A message sent through JMS has a JMSDestination, and for it the tracers record
 * nothing.
 */
package com.ca.apm.agent.extension.mq;

import static com.ca.apm.agent.extension.mq.StandInHost.tracer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.apm.agent.extension.mq.tracer.hc2.JMSAsyncMessageAggregator;
import com.ca.apm.agent.extension.mq.tracer.hc2.JMSMessageConsumerTracer;
import com.ca.apm.agent.extension.mq.tracer.hc2.MQPutTransactionTracer;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.StandInQueueManager;
import com.ibm.mq.jms.MQMessageConsumer;
import com.ibm.mq.jms.MQQueueSession;
import com.ibm.mq.jms.MQSession;
import com.ibm.msg.client.jms.internal.JmsConnectionImpl;
import com.wily.introscope.agent.StandInAgent;
import com.wily.introscope.agent.trace.InvocationData;
import org.junit.jupiter.api.Test;

import javax.jms.Message;

/** The JMS consumer front end and the async aggregator, for messages without a JMSDestination. */
class JMSMessageConsumerTracerTest {

    /**
     * Delivers one message to a no-op listener with both tracers attached.
     */
    static void onMessage(final Message message) throws Exception {
        final MQMessageConsumer.FacadeMessageListener listener = new MQMessageConsumer.FacadeMessageListener(m -> { });
        new InvocationData("com.ibm.mq.jms.MQMessageConsumer$FacadeMessageListener", "onMessage", listener, message)
                .run(() -> { listener.onMessage(message); return null; }, tracer(JMSMessageConsumerTracer.class),
                        tracer(JMSAsyncMessageAggregator.class));
    }

    @Test
    void tracesOnlyAMessageWithoutJMSDestination() throws Exception {
        // Cross-process tracing is switched on through the profile line passed to
        // StandInHost.profile.
        StandInAgent agent = StandInHost.profile("introscope.agent.mq.crossprocesstracing.enabled=true");
        StandInQueueManager definition = StandInQueueManager.define("FEQM", "fehost", 1603, "CH").local("IN");
        final MQQueue queue = StandInHost.connect(definition).accessQueue("IN", 16);
        // The first message on IN is put through MQQueue.put under MQPutTransactionTracer and the
        // second is sent through JMS. The consumer receives them in that order.
        final MQMessage put = new MQMessage();
        new InvocationData("com.ibm.mq.MQQueue", "put", queue, put).run(() -> { queue.put(put); return null; },
                tracer(MQPutTransactionTracer.class));
        MQSession session = new MQQueueSession(new JmsConnectionImpl("fehost", 1603, "CH"));
        session.createProducer(session.createQueue("IN")).send(session.createTextMessage());
        MQMessageConsumer consumer = session.createConsumer(session.createQueue("IN"));

        Message fromMQ = consumer.receive();
        assertNull(fromMQ.getJMSDestination());
        // Parameters left by the put and the receive are cleared, so only onMessage's are checked.
        agent.transactionParameters.clear();
        onMessage(fromMQ);
        assertEquals("FEQM", agent.transactionParameters.get("ATTR_QueueManager Name"));
        assertEquals("fehost", agent.transactionParameters.get("ATTR_QueueManager Hostname"));
        assertEquals("IN", agent.transactionParameters.get("ATTR_Queue Name"));
        String resource = "MQ|fehost|FEQM|Queues in FEQM hosted on fehost|IN";
        // One onMessage call with both tracers attached is expected to leave a response count of
        // 2.
        assertEquals(Long.valueOf(2), agent.metrics.get(resource + ":Responses Per Interval"));

        Message fromJMS = consumer.receive();
        assertNotNull(fromJMS.getJMSDestination());
        agent.transactionParameters.clear();
        // Metrics are cleared too, so the emptiness checks below see only this onMessage call.
        agent.metrics.clear();
        onMessage(fromJMS);
        assertTrue(agent.transactionParameters.isEmpty());
        assertTrue(agent.metrics.isEmpty());
    }
}
