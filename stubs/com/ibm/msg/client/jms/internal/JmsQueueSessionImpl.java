// Stand-in for IBM MQ JMS (stubs/): a queue session.
package com.ibm.msg.client.jms.internal;

public class JmsQueueSessionImpl extends JmsSessionImpl {

    public JmsQueueSessionImpl(JmsConnectionImpl connection) {
        super(connection);
    }
}
