// Stand-in for IBM MQ JMS (stubs/): a producer: a send gives the message its id, time stamp and
// destination, and puts a copy on the queue.
package com.ibm.msg.client.jms.internal;

import com.ibm.mq.MQException;
import com.ibm.mq.jms.MQQueue;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;

public class JmsMessageProducerImpl {
    final JmsSessionImpl session;
    final Destination destination;

    JmsMessageProducerImpl(JmsSessionImpl session, Destination destination) {
        this.session = session;
        this.destination = destination;
    }

    public String getStringProperty(String name) {
        return session.getStringProperty(name);
    }

    public void send(Message message, int deliveryMode, int priority, long timeToLive) throws JMSException {
        send(destination, message, deliveryMode, priority, timeToLive);
    }

    public void send(Destination to, Message message, int deliveryMode, int priority, long timeToLive) throws JMSException {
        MQQueue queue = (MQQueue) to;
        long now = System.currentTimeMillis();
        message.setJMSMessageID(String.format("ID:%048X", new java.math.BigInteger(1, session.connection.queueManager.newMessageId())));
        message.setJMSTimestamp(now);
        message.setJMSDestination(queue);
        message.setJMSDeliveryMode(deliveryMode);
        message.setJMSPriority(priority);
        message.setJMSExpiration(timeToLive > 0 ? now + timeToLive : 0);
        try {
            session.connection.queueManager.queue(queue.getBaseQueueName()).resolved().messages.add(((JmsMessageImpl) message).copy());
        } catch (MQException e) {
            throw new JMSException(e.getMessage(), String.valueOf(e.reasonCode));
        }
    }

    /**
     * Does nothing here, and send still works afterwards, whereas a closed JMS producer throws
     * IllegalStateException on send.
     */
    public void close() {
    }
}
