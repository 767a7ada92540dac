// Stand-in for IBM MQ JMS (stubs/): the application's producer, over the provider's producer.
// A send without delivery mode, priority and time to live sends persistent, at priority 4, unexpiring.
package com.ibm.mq.jms;

import com.ibm.msg.client.jms.internal.JmsMessageProducerImpl;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;

public class MQMessageProducer {
    private final JmsMessageProducerImpl commonProducer;

    MQMessageProducer(JmsMessageProducerImpl commonProducer) {
        this.commonProducer = commonProducer;
    }

    public String getStringProperty(String name) {
        return commonProducer.getStringProperty(name);
    }

    public void send(Message message) throws JMSException {
        commonProducer.send(message, 2, 4, 0);
    }

    public void send(Message message, int deliveryMode, int priority, long timeToLive) throws JMSException {
        commonProducer.send(message, deliveryMode, priority, timeToLive);
    }

    public void send(Destination destination, Message message) throws JMSException {
        commonProducer.send(destination, message, 2, 4, 0);
    }

    public void send(Destination destination, Message message, int deliveryMode, int priority, long timeToLive) throws JMSException {
        commonProducer.send(destination, message, deliveryMode, priority, timeToLive);
    }
}
