// Stand-in for IBM MQ classes for Java (stubs/): an opened queue: put and get on the in-memory queue manager,
// inquiries answered from the queue's definition. Closing the handle that made a temporary dynamic
// queue deletes that queue.
package com.ibm.mq;

import java.util.GregorianCalendar;
import java.util.List;

public class MQQueue extends MQDestination {
    final MQQueueManager mgr;
    private final boolean madeDynamicQueue;

    MQQueue(MQQueueManager mgr, String name, int openOptions, boolean madeDynamicQueue) {
        super(mgr, name, openOptions, QUEUE);
        this.mgr = mgr;
        this.madeDynamicQueue = madeDynamicQueue;
    }

    public void put(MQMessage message) throws MQException {
        put(message, new MQPutMessageOptions());
    }

    public void put(MQMessage message, MQPutMessageOptions options) throws MQException {
        StandInQueueManager.Queue queue = mgr.standIn.queue(name);
        // A new message id on every put, whatever the options; MQ keeps an id already set unless
        // asked.
        message.messageId = mgr.standIn.newMessageId();
        message.putDateTime = new GregorianCalendar();
        queue.resolved().messages.add(message.copy());
        reason.x = 0;
    }

    /** Takes the oldest message; reason 2033 when the queue is empty. */
    public void get(MQMessage message) throws MQException {
        List<Object> messages = mgr.standIn.queue(name).resolved().messages;
        synchronized (messages) {
            if (messages.isEmpty()) {
                reason.x = 2033;
                throw new MQException(2, 2033, this);
            }
            ((MQMessage) messages.remove(0)).copyTo(message);
        }
        reason.x = 0;
    }

    int inquireInt(int selector) throws MQException {
        StandInQueueManager.Queue queue = mgr.standIn.queue(name);
        if (selector == 20) {
            return queue.type;
        }
        if (selector == 7) {
            return queue.definitionType;
        }
        return super.inquireInt(selector);
    }

    String inquireString(int selector) throws MQException {
        StandInQueueManager.Queue queue = mgr.standIn.queue(name);
        if (selector == 2002 && queue.base != null) {
            return queue.base;
        }
        return super.inquireString(selector);
    }

    public void close() throws MQException {
        if (madeDynamicQueue) {
            mgr.standIn.delete(name);
        }
    }
}
