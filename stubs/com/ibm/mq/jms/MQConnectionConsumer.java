// Stand-in for IBM MQ JMS (stubs/): a connection consumer, over the provider's one, for a destination.
package com.ibm.mq.jms;

import com.ibm.msg.client.jms.internal.JmsConnectionConsumerImpl;
import com.ibm.msg.client.jms.internal.JmsConnectionImpl;

import javax.jms.Destination;

public class MQConnectionConsumer {
    private final JmsConnectionConsumerImpl delegateConConsumer;

    public MQConnectionConsumer(JmsConnectionImpl connection, Destination destination) {
        delegateConConsumer = new JmsConnectionConsumerImpl(connection, destination);
    }

    public String getStringProperty(String name) {
        return delegateConConsumer.getStringProperty(name);
    }
}
