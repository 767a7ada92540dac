// Stand-in for IBM MQ JMS (stubs/): the provider's connection consumer.
package com.ibm.msg.client.jms.internal;

import javax.jms.Destination;

public class JmsConnectionConsumerImpl {
    private final JmsConnectionImpl connection;
    private final Destination destination;

    public JmsConnectionConsumerImpl(JmsConnectionImpl connection, Destination destination) {
        this.connection = connection;
        this.destination = destination;
    }

    public String getStringProperty(String name) {
        return connection.getStringProperty(name);
    }
}
