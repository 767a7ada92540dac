// Stand-in for IBM MQ JMS (stubs/): a consumer: receive takes the oldest message of its queue,
// or gives null when the queue is empty. A message put by an MQ classes for Java application
// arrives as a text message with its properties and ids, and without a JMS destination, since it
// carries no JMS header.
package com.ibm.msg.client.jms.internal;

import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.jms.MQQueue;

import javax.jms.JMSException;
import javax.jms.Message;
import java.math.BigInteger;
import java.util.Collections;
import java.util.List;

public class JmsMessageConsumerImpl {
    final JmsSessionImpl session;
    private final MQQueue source;

    JmsMessageConsumerImpl(JmsSessionImpl session, MQQueue source) {
        this.session = session;
        this.source = source;
    }

    public String getStringProperty(String name) {
        return session.getStringProperty(name);
    }

    /**
     * Gives null at once on an empty queue; in JMS, receive() without a timeout blocks until a
     * message arrives.
     */
    public Message receive() throws JMSException {
        try {
            List<Object> messages = session.connection.queueManager.queue(source.getBaseQueueName()).resolved().messages;
            synchronized (messages) {
                if (messages.isEmpty()) {
                    return null;
                }
                Object stored = messages.remove(0);
                JmsMessageImpl message = stored instanceof MQMessage ? fromMQ((MQMessage) stored) : (JmsMessageImpl) stored;
                message.theSession = session;
                return message;
            }
        } catch (MQException e) {
            throw new JMSException(e.getMessage(), String.valueOf(e.reasonCode));
        }
    }

    private JmsMessageImpl fromMQ(MQMessage stored) throws MQException {
        JmsTextMessageImpl message = new JmsTextMessageImpl(session);
        message.setText(stored.readLine());
        message.setJMSMessageID(String.format("ID:%048X", new BigInteger(1, stored.messageId)));
        message.setJMSCorrelationID(String.format("ID:%048X", new BigInteger(1, stored.correlationId)));
        message.setJMSTimestamp(stored.putDateTime.getTimeInMillis());
        for (String name : Collections.list(stored.getPropertyNames("%"))) {
            message.setStringProperty(name, stored.getStringProperty(name));
        }
        message.setIntProperty("JMS_IBM_MQMD_Feedback", stored.feedback);
        return message;
    }
}
