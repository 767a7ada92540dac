// Stand-in for IBM MQ JMS (stubs/): the application's consumer of a queue.
package com.ibm.mq.jms;

import com.ibm.msg.client.jms.internal.JmsMessageConsumerImpl;

public class MQQueueReceiver extends MQMessageConsumer {

    MQQueueReceiver(JmsMessageConsumerImpl commonConsumer) {
        super(commonConsumer);
    }
}
