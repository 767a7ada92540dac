// Stand-in for IBM MQ JMS (stubs/): a queue session on a connection.
package com.ibm.mq.jms;

import com.ibm.msg.client.jms.internal.JmsConnectionImpl;
import com.ibm.msg.client.jms.internal.JmsQueueSessionImpl;

public class MQQueueSession extends MQSession {

    public MQQueueSession(JmsConnectionImpl connection) {
        super(new JmsQueueSessionImpl(connection));
    }
}
