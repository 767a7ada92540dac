// Stand-in for IBM MQ JMS (stubs/): an XA queue session on a connection.
package com.ibm.mq.jms;

import com.ibm.msg.client.jms.internal.JmsConnectionImpl;

public class MQXAQueueSession extends MQXASession {

    public MQXAQueueSession(JmsConnectionImpl connection) {
        super(connection);
    }
}
