// Stand-in for IBM MQ classes for Java (stubs/): an opened MQ object (queue manager, queue, topic, process)
// with its name, open options and the inquiries it answers.
package com.ibm.mq;

public class MQManagedObject {
    public String name;
    public int openOptions;
    MQQueueManager parentQmgr;

    MQManagedObject(MQQueueManager parentQmgr, String name, int openOptions) {
        this.parentQmgr = parentQmgr;
        this.name = name;
        this.openOptions = openOptions;
    }

    public int getInt(int selector) throws MQException {
        return inquireInt(selector);
    }

    /** The attribute, padded with blanks to the length asked for. */
    public String getAttributeString(int selector, int length) throws MQException {
        StringBuilder value = new StringBuilder(inquireString(selector));
        while (value.length() < length) {
            value.append(' ');
        }
        return value.toString();
    }

    int inquireInt(int selector) throws MQException {
        throw new MQException(2, 2067, this);
    }

    String inquireString(int selector) throws MQException {
        throw new MQException(2, 2067, this);
    }

    /**
     * Does nothing here; the MQ classes for Java close the handle.
     */
    public void close() throws MQException {
    }
}
