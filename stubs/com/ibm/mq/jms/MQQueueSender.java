// Stand-in for IBM MQ JMS (stubs/): the application's producer for a queue.
package com.ibm.mq.jms;

import com.ibm.msg.client.jms.internal.JmsMessageProducerImpl;

public class MQQueueSender extends MQMessageProducer {

    MQQueueSender(JmsMessageProducerImpl commonProducer) {
        super(commonProducer);
    }
}
