// Stand-in for the IBM MQ resource adapter (stubs/): the listener it sets on a session to hand the
// session's messages to the message endpoint of an activation spec.
package com.ibm.mq.connector.inbound;

import com.ibm.mq.jms.MQQueue;
import com.ibm.mq.jms.MQSession;
import com.ibm.msg.client.jms.internal.JmsConnectionImpl;

import javax.jms.Message;
import javax.jms.MessageListener;

public class MessageEndpointWrapper implements MessageListener {
    private final MessageListener endpoint;

    MessageEndpointWrapper(MessageListener endpoint) {
        this.endpoint = endpoint;
    }

    public void onMessage(Message message) {
        endpoint.onMessage(message);
    }

    /** A session of the connection whose messages go to the endpoint of an activation spec on the destination. */
    public static MQSession activate(JmsConnectionImpl connection, MQQueue destination, MessageListener endpoint) {
        connection.setExceptionListener(new ActivationSpecExceptionListener(destination));
        MQSession session = new MQSession(connection);
        session.setMessageListener(new MessageEndpointWrapper(endpoint));
        return session;
    }
}
