// Stand-in for IBM MQ classes for Java (stubs/): a queue or topic, with the reason code of its last call.
package com.ibm.mq;

import com.ibm.mq.jmqi.handles.Pint;

public class MQDestination extends MQManagedObject {
    static final int QUEUE = 1;
    static final int TOPIC = 8;

    int destinationType;
    final Pint reason = new Pint();

    public MQDestination(MQQueueManager qmgr, String name, int openOptions, int destinationType) {
        super(qmgr, name, openOptions);
        this.destinationType = destinationType;
    }
}
