/*
 * Checks that MQDistributionListTracer, wrapped around MQDistributionList.put, records the list's
 * queue names as a transaction parameter and counts one response for the DistributionList metric
 * of the queue manager.
 */
package com.ca.apm.agent.extension.mq;

import static com.ca.apm.agent.extension.mq.StandInHost.tracer;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ca.apm.agent.extension.mq.tracer.hc2.MQDistributionListTracer;
import com.ibm.mq.MQDistributionList;
import com.ibm.mq.MQDistributionListItem;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.StandInQueueManager;
import com.wily.introscope.agent.StandInAgent;
import com.wily.introscope.agent.trace.InvocationData;
import org.junit.jupiter.api.Test;

/** MQDistributionListTracer reports the list's queues. */
class MQDistributionListTracerTest {

    @Test
    void reportsTheQueuesOfTheList() throws Exception {
        StandInAgent agent = StandInHost.profile();
        // DLQM with local queues A and B is connected; the list below is built on that connection.
        MQQueueManager qm = StandInHost.connect(StandInQueueManager.define("DLQM", "dlhost", 1503, "CH").local("A").local("B"));
        MQDistributionListItem[] items = { new MQDistributionListItem(), new MQDistributionListItem() };
        // The padding is intentional: the reported parameter is "A,B", so each name is trimmed
        // before it is joined.
        items[0].queueName = " A ";
        items[1].queueName = "B";
        final MQDistributionList list = new MQDistributionList(qm, items, 16, null);
        final MQMessage message = new MQMessage();
        new InvocationData("com.ibm.mq.MQDistributionList", "put", list, message, new MQPutMessageOptions()).run(
                () -> { list.put(message, new MQPutMessageOptions()); return null; }, tracer(MQDistributionListTracer.class));

        // Names are joined with commas in item order, with no spaces.
        assertEquals("A,B", agent.transactionParameters.get("ATTR_DistributionList_Queues"));
        // The metric path is built as MQ|host|manager|Queues in manager hosted on
        // host|DistributionList, and the single put counts as one response.
        assertEquals(Long.valueOf(1), agent.metrics.get("MQ|dlhost|DLQM|Queues in DLQM hosted on dlhost|DistributionList:Responses Per Interval"));
    }
}
