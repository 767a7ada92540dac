// Stand-in for IBM MQ classes for Java (stubs/): an opened topic.
package com.ibm.mq;

public class MQTopic extends MQDestination {

    MQTopic(MQQueueManager qmgr, String topicName, int openOptions) {
        super(qmgr, topicName, openOptions, TOPIC);
    }
}
