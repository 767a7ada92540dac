// Stand-in for IBM MQ classes for Java (stubs/): an opened process definition.
package com.ibm.mq;

public class MQProcess extends MQManagedObject {

    MQProcess(MQQueueManager qmgr, String processName, int openOptions) {
        super(qmgr, processName, openOptions);
    }
}
