// Stand-in for IBM MQ JMS (stubs/): a session: it makes messages, queues, producers and consumers.
package com.ibm.msg.client.jms.internal;

import com.ibm.mq.jms.MQQueue;

import javax.jms.Destination;
import javax.jms.MessageListener;

public class JmsSessionImpl {
    final JmsConnectionImpl connection;
    private MessageListener messageListener;

    public JmsSessionImpl(JmsConnectionImpl connection) {
        this.connection = connection;
    }

    public String getStringProperty(String name) {
        return connection.getStringProperty(name);
    }

    public JmsTextMessageImpl createTextMessage() {
        return new JmsTextMessageImpl(this);
    }

    public MQQueue createQueue(String queueName) {
        return new MQQueue(queueName);
    }

    public JmsMessageProducerImpl createProducer(Destination destination) {
        // The cast makes a topic fail with ClassCastException, though IBM MQ sessions also make
        // producers for topics.
        return new JmsQueueSenderImpl(this, (MQQueue) destination);
    }

    public JmsMessageConsumerImpl createConsumer(Destination destination) {
        return new JmsQueueReceiverImpl(this, (MQQueue) destination);
    }

    public void setMessageListener(MessageListener listener) {
        messageListener = listener;
    }
}
