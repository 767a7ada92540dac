// Stand-in for IBM MQ JMS (stubs/): a queue destination. Its queue name is the queue's URI,
// which shows mdWriteEnabled once that property is set.
package com.ibm.mq.jms;

import javax.jms.Queue;
import java.util.HashMap;
import java.util.Map;

public class MQQueue implements Queue {
    private final String baseQueueName;
    private final Map<String, Object> properties = new HashMap<String, Object>();

    public MQQueue(String queueName) {
        baseQueueName = queueName;
    }

    public String getQueueName() {
        return "queue:///" + baseQueueName + (Boolean.TRUE.equals(properties.get("mdWriteEnabled")) ? "?mdWriteEnabled=true" : "");
    }

    public String getBaseQueueName() {
        return baseQueueName;
    }

    public String getBaseQueueManagerName() {
        return "";
    }

    public void setBooleanProperty(String name, boolean value) {
        properties.put(name, Boolean.valueOf(value));
    }

    public String toString() {
        return getQueueName();
    }
}
