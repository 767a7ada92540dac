// Stand-in for IBM MQ JMS (stubs/): an XA topic session on a connection.
package com.ibm.mq.jms;

import com.ibm.msg.client.jms.internal.JmsConnectionImpl;

public class MQXATopicSession extends MQXASession {

    public MQXATopicSession(JmsConnectionImpl connection) {
        super(connection);
    }
}
