// Stand-in for IBM MQ JMS (stubs/): a producer for one queue.
package com.ibm.msg.client.jms.internal;

import com.ibm.mq.jms.MQQueue;

public class JmsQueueSenderImpl extends JmsMessageProducerImpl {
    private final MQQueue queue;

    JmsQueueSenderImpl(JmsSessionImpl session, MQQueue queue) {
        super(session, queue);
        this.queue = queue;
    }
}
