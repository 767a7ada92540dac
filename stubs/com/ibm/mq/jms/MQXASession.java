// Stand-in for IBM MQ JMS (stubs/): an XA session on a connection.
package com.ibm.mq.jms;

import com.ibm.msg.client.jms.internal.JmsConnectionImpl;
import com.ibm.msg.client.jms.internal.JmsSessionImpl;

public class MQXASession extends MQSession {

    public MQXASession(JmsConnectionImpl connection) {
        super(new JmsSessionImpl(connection));
    }
}
