// Stand-in for IBM MQ JMS (stubs/): a topic session on a connection.
package com.ibm.mq.jms;

import com.ibm.msg.client.jms.internal.JmsConnectionImpl;
import com.ibm.msg.client.jms.internal.JmsSessionImpl;

public class MQTopicSession extends MQSession {

    public MQTopicSession(JmsConnectionImpl connection) {
        super(new JmsSessionImpl(connection));
    }
}
