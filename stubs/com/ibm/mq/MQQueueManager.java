// Stand-in for IBM MQ classes for Java (stubs/): a connection to an in-memory queue manager, found
// by name or, for a client connection without a name, by host name and port (reason 2059 when none
// is defined). It opens queues, topics and processes, and puts single messages.
package com.ibm.mq;

import com.ibm.mq.jmqi.handles.Pint;

import java.util.Hashtable;

public class MQQueueManager extends MQManagedObject {
    final StandInQueueManager standIn;
    private final MQManagedConnectionJ11 mqManCon;
    private final Pint reason = new Pint();

    /** Client connection when MQEnvironment.hostname is set, else bindings. */
    public MQQueueManager(String queueManagerName) throws MQException {
        this(queueManagerName, environment());
    }

    public MQQueueManager(String queueManagerName, Hashtable properties) throws MQException {
        super(null, queueManagerName, 0);
        Hashtable<Object, Object> connection = new Hashtable<Object, Object>(properties);
        if (!connection.containsKey("transport")) {
            connection.put("transport", "MQSeries Client");
        }
        boolean client = "MQSeries Client".equals(connection.get("transport"));
        standIn = queueManagerName.trim().length() != 0 || !client ? StandInQueueManager.named(queueManagerName)
                : StandInQueueManager.at(String.valueOf(connection.get("hostname")),
                        Integer.parseInt(String.valueOf(connection.containsKey("port") ? connection.get("port") : "1414")));
        name = standIn.name;
        mqManCon = new MQManagedConnectionJ11(standIn.name, connection, client ? new MQSESSIONClient() : new MQSESSION());
    }

    private static Hashtable<Object, Object> environment() {
        Hashtable<Object, Object> properties = new Hashtable<Object, Object>();
        if (MQEnvironment.hostname == null) {
            properties.put("transport", "MQSeries Bindings");
        } else {
            properties.put("hostname", MQEnvironment.hostname);
            properties.put("port", Integer.valueOf(MQEnvironment.port));
            if (MQEnvironment.channel != null) {
                properties.put("channel", MQEnvironment.channel);
            }
        }
        return properties;
    }

    public MQQueue accessQueue(String queueName, int openOptions) throws MQException {
        return accessQueue(queueName, openOptions, null, null, null);
    }

    /** Opening a model queue makes a temporary dynamic queue named after dynamicQueueName. */
    public MQQueue accessQueue(String queueName, int openOptions, String queueManagerName, String dynamicQueueName,
            String alternateUserId) throws MQException {
        StandInQueueManager.Queue queue = standIn.queue(queueName);
        if (queue.type == StandInQueueManager.MODEL) {
            String dynamicName = dynamicQueueName == null || dynamicQueueName.trim().length() == 0 ? "AMQ.*" : dynamicQueueName.trim();
            return new MQQueue(this, standIn.createDynamic(dynamicName).name, openOptions, true);
        }
        return new MQQueue(this, queue.name, openOptions, false);
    }

    /**
     * This stub ignores topicObject and openAs and names the topic by topicName alone. In MQ
     * classes for Java, the topic object's topic string is combined with topicName.
     */
    public MQTopic accessTopic(String topicName, String topicObject, int openAs, int options) throws MQException {
        return new MQTopic(this, topicName, options);
    }

    public MQProcess accessProcess(String processName, int openOptions) throws MQException {
        return new MQProcess(this, processName, openOptions);
    }

    public void put1(String queueName, MQMessage message, MQPutMessageOptions options) throws MQException {
        try {
            MQQueue queue = accessQueue(queueName, 16);
            queue.put(message, options);
            queue.close();
            reason.x = 0;
        } catch (MQException e) {
            reason.x = e.reasonCode;
            throw e;
        }
    }

    String inquireString(int selector) throws MQException {
        return selector == 2015 ? standIn.name : super.inquireString(selector);
    }

    /**
     * Does nothing in this stub. In MQ classes for Java, disconnect ends the connection to the
     * queue manager.
     */
    public void disconnect() throws MQException {
    }
}
