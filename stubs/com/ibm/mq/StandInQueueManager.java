// Stand-in for IBM MQ (stubs/): the in-memory queue manager. It is defined by name with the host
// and port its listener would have, holds SYSTEM.ADMIN.ACTIVITY.QUEUE, and keeps its queues'
// definitions and messages. MQ classes for Java and the JMS stand-ins work on it.
package com.ibm.mq;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class StandInQueueManager {
    public static final int LOCAL = 1;
    public static final int MODEL = 2;
    public static final int ALIAS = 3;
    public static final int REMOTE = 6;
    public static final int CLUSTER = 7;
    public static final int PREDEFINED = 1;
    public static final int TEMPORARY_DYNAMIC = 3;

    private static final Map<String, StandInQueueManager> defined = new ConcurrentHashMap<String, StandInQueueManager>();
    private static final AtomicLong sequence = new AtomicLong(System.currentTimeMillis() << 16);

    public final String name;
    public final String host;
    public final int port;
    public final String channel;
    private final Map<String, Queue> queues = new ConcurrentHashMap<String, Queue>();

    public class Queue {
        public final String name;
        public final int type;
        public final int definitionType;
        public final String base;
        public final List<Object> messages = Collections.synchronizedList(new ArrayList<Object>());

        Queue(String name, int type, int definitionType, String base) {
            this.name = name;
            this.type = type;
            this.definitionType = definitionType;
            this.base = base;
        }

        /** The queue that holds the messages: an alias's base, or the queue itself. */
        public Queue resolved() throws MQException {
            return type == ALIAS ? queue(base) : this;
        }
    }

    private StandInQueueManager(String name, String host, int port, String channel) {
        this.name = name;
        this.host = host;
        this.port = port;
        this.channel = channel;
        local("SYSTEM.ADMIN.ACTIVITY.QUEUE");
    }

    public static StandInQueueManager define(String name, String host, int port, String channel) {
        StandInQueueManager qm = new StandInQueueManager(name, host, port, channel);
        defined.put(name, qm);
        return qm;
    }

    public static StandInQueueManager named(String name) throws MQException {
        StandInQueueManager qm = defined.get(name.trim());
        if (qm == null) {
            throw new MQException(2, 2059, name);
        }
        return qm;
    }

    public static StandInQueueManager at(String host, int port) throws MQException {
        for (StandInQueueManager qm : defined.values()) {
            if (qm.host.equalsIgnoreCase(host) && qm.port == port) {
                return qm;
            }
        }
        throw new MQException(2, 2059, host + "(" + port + ")");
    }

    public StandInQueueManager local(String queueName) {
        return define(new Queue(queueName, LOCAL, PREDEFINED, null));
    }

    public StandInQueueManager alias(String queueName, String baseQueueName) {
        return define(new Queue(queueName, ALIAS, PREDEFINED, baseQueueName));
    }

    public StandInQueueManager remote(String queueName) {
        return define(new Queue(queueName, REMOTE, PREDEFINED, null));
    }

    public StandInQueueManager cluster(String queueName) {
        return define(new Queue(queueName, CLUSTER, PREDEFINED, null));
    }

    public StandInQueueManager model(String queueName) {
        return define(new Queue(queueName, MODEL, PREDEFINED, null));
    }

    private StandInQueueManager define(Queue queue) {
        queues.put(queue.name, queue);
        return this;
    }

    /** The queue; reason 2085 when none is defined under the name. */
    public Queue queue(String queueName) throws MQException {
        Queue queue = queues.get(queueName.trim());
        if (queue == null) {
            throw new MQException(2, 2085, queueName);
        }
        return queue;
    }

    /** A temporary dynamic queue made from a model; a trailing * of the name becomes unique. */
    Queue createDynamic(String dynamicQueueName) {
        String queueName = dynamicQueueName.endsWith("*")
                ? dynamicQueueName.substring(0, dynamicQueueName.length() - 1) + Long.toHexString(sequence.incrementAndGet()).toUpperCase()
                : dynamicQueueName;
        Queue queue = new Queue(queueName, LOCAL, TEMPORARY_DYNAMIC, null);
        define(queue);
        return queue;
    }

    void delete(String queueName) {
        queues.remove(queueName);
    }

    /** 24 bytes: "AMQ ", the queue manager's name padded to 12, and a sequence number. */
    public byte[] newMessageId() {
        ByteBuffer id = ByteBuffer.allocate(24);
        id.put(String.format("AMQ %-12.12s", name).getBytes());
        id.putLong(sequence.incrementAndGet());
        return id.array();
    }
}
