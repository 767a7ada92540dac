/*
 * Checks JMSReceiveTransactionTracer with SYSVIEW tracing on. The tracer must leave
 * JMS_IBM_MQMD_Feedback at 0 on the received message, both for a traced receive and for a traced
 * onMessage delivery.
 */
package com.ca.apm.agent.extension.mq;

import static com.ca.apm.agent.extension.mq.StandInHost.tracer;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ca.apm.agent.extension.mq.tracer.hc2.JMSReceiveTransactionTracer;
import com.ibm.mq.StandInQueueManager;
import com.ibm.mq.jms.MQMessageConsumer;
import com.ibm.mq.jms.MQQueue;
import com.ibm.mq.jms.MQQueueSession;
import com.ibm.mq.jms.MQSession;
import com.ibm.msg.client.jms.internal.JmsConnectionImpl;
import com.wily.introscope.agent.trace.InvocationData;
import org.junit.jupiter.api.Test;

import javax.jms.Message;
import javax.jms.TextMessage;

/** JMSReceiveTransactionTracer on receive and onMessage. */
class JMSReceiveTransactionTracerTest {

    @Test
    void receiveAndOnMessageResetTheMark() throws Exception {
        StandInHost.profile("introscope.agent.mq.sysviewtracing.enabled=true");
        StandInQueueManager.define("RCVQM", "rcvhost", 1602, "CH").local("IN");
        MQSession session = new MQQueueSession(new JmsConnectionImpl("rcvhost", 1602, "CH"));
        MQQueue queue = session.createQueue("IN");
        // Two messages with different nonzero feedback values are sent in this order. The first is
        // received under the tracer; the second is received untraced and then delivered through
        // onMessage.
        for (int feedback : new int[] { 99990001, 99990000 }) {
            TextMessage message = session.createTextMessage();
            message.setIntProperty("JMS_IBM_MQMD_Feedback", feedback);
            session.createProducer(queue).send(message);
        }

        final MQMessageConsumer consumer = session.createConsumer(queue);
        Message received = (Message) new InvocationData("com.ibm.mq.jms.MQQueueReceiver", "receive", consumer)
                .run(() -> consumer.receive(), tracer(JMSReceiveTransactionTracer.class));
        // The feedback set before the send reads as 0 once the traced receive returns.
        assertEquals(0, received.getIntProperty("JMS_IBM_MQMD_Feedback"));

        // This receive is untraced, so a zero feedback in the check below is due to the traced
        // onMessage.
        final Message delivered = consumer.receive();
        final MQMessageConsumer.FacadeMessageListener listener = new MQMessageConsumer.FacadeMessageListener(m -> { });
        new InvocationData("com.ibm.mq.jms.MQMessageConsumer$FacadeMessageListener", "onMessage", listener, delivered)
                .run(() -> { listener.onMessage(delivered); return null; }, tracer(JMSReceiveTransactionTracer.class));
        assertEquals(0, delivered.getIntProperty("JMS_IBM_MQMD_Feedback"));
    }
}
