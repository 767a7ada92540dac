// Stand-in for IBM MQ classes for Java (stubs/): a list of queues that one put reaches; the put records each
// item's message and correlation ids when the put options ask for them.
package com.ibm.mq;

import com.ibm.mq.jmqi.handles.Pint;

public class MQDistributionList extends MQManagedObject {
    private final MQQueueManager mgr;
    private final MQDistributionListItem[] items;
    private final Pint reason = new Pint();

    public MQDistributionList(MQQueueManager qmgr, MQDistributionListItem[] items, int openOptions, String alternateUserId) {
        super(qmgr, "", openOptions);
        this.mgr = qmgr;
        this.items = items;
    }

    public void put(MQMessage message, MQPutMessageOptions options) throws MQException {
        for (MQDistributionListItem item : items) {
            mgr.accessQueue(item.queueName, 16).put(message, options);
            if ((options.recordFields & 1) != 0) {
                item.messageId = message.messageId.clone();
            }
            if ((options.recordFields & 2) != 0) {
                item.correlationId = message.correlationId.clone();
            }
        }
        reason.x = 0;
    }
}
