// Stand-in for IBM MQ JMS (stubs/): a consumer of one queue.
package com.ibm.msg.client.jms.internal;

import com.ibm.mq.jms.MQQueue;

public class JmsQueueReceiverImpl extends JmsMessageConsumerImpl {
    private final MQQueue queue;

    JmsQueueReceiverImpl(JmsSessionImpl session, MQQueue queue) {
        super(session, queue);
        this.queue = queue;
    }
}
