/*
 * Checks that MQReceiveFrontendTracer and MQReceiveFrontendAggregator, around MQQueue.get, set
 * queue manager, host and queue attributes and count received messages. They also estimate
 * processing time from the gap between gets. A new pair of tracers is built for each get, yet the
 * counts add up on the agent's metrics. A failed get adds neither a receive nor an error.
 */
package com.ca.apm.agent.extension.mq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.apm.agent.extension.mq.nameformatter.MQNameFormatter;
import com.ca.apm.agent.extension.mq.tracer.hc2.MQReceiveFrontendAggregator;
import com.ca.apm.agent.extension.mq.tracer.hc2.MQReceiveFrontendTracer;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.StandInQueueManager;
import com.wily.introscope.agent.StandInAgent;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.util.properties.AttributeListing;
import org.junit.jupiter.api.Test;

/** MQReceiveFrontendTracer and MQReceiveFrontendAggregator with MQReceiveTracerHelper. */
class MQReceiveFrontendTracerTest {
    /**
     * Frontend metric template, expanded per queue by MQNameFormatter.
     */
    static final String FRONTEND = "MQ Receive|{hostname}|{queuemanager}|{destinationtype}|{destinationname}";
    /**
     * Aggregate metric template, expanded only by queue manager.
     */
    static final String AGGREGATE = "MQ Receive Aggregate|{queuemanager}";

    /**
     * Both tracers wrap the same get, each with its own template and MQNameFormatter as the
     * formatter class.
     */
    static void get(final MQQueue queue) throws Exception {
        StandInAgent agent = StandInHost.agent();
        final MQMessage message = new MQMessage();
        new InvocationData("com.ibm.mq.MQQueue", "get", queue, message).run(() -> { queue.get(message); return null; },
                new MQReceiveFrontendTracer(agent, new AttributeListing(FRONTEND, MQNameFormatter.class.getName()), null, null),
                new MQReceiveFrontendAggregator(agent, new AttributeListing(AGGREGATE, MQNameFormatter.class.getName()), null, null));
    }

    @Test
    void reportsTheReceiveAndItsEstimatedProcessingTimeButNothingForAFailedGet() throws Exception {
        StandInAgent agent = StandInHost.profile();
        // Open option 17 is used here for both the puts and the gets below.
        MQQueue queue = StandInHost.connect(StandInQueueManager.define("RECVQM", "recvhost", 1703, "CH").local("IN")).accessQueue("IN", 17);
        queue.put(new MQMessage());
        queue.put(new MQMessage());
        get(queue);
        // The 50 ms wait between the two gets is the lower bound the estimated processing time is
        // checked against.
        Thread.sleep(50);
        get(queue);
        String frontend = "MQ Receive|recvhost|RECVQM|Queues in RECVQM hosted on recvhost|IN";
        assertTrue((Long) agent.metrics.get(frontend + ":Estimated Message Processing Time (ms)") >= 50);
        // The queue now holds no messages, so this third get throws.
        assertThrows(MQException.class, () -> get(queue));

        assertEquals("RECVQM", agent.transactionParameters.get("ATTR_QueueManager Name"));
        assertEquals("recvhost", agent.transactionParameters.get("ATTR_QueueManager Hostname"));
        assertEquals("IN", agent.transactionParameters.get("ATTR_Queue Name"));
        // The third get failed, so only the first two count as received.
        assertEquals(Long.valueOf(2), agent.metrics.get(frontend + ":Messages Received Per Interval"));
        assertEquals(Long.valueOf(2), agent.metrics.get("MQ Receive Aggregate|RECVQM:Messages Received Per Interval"));
        // The failed get also adds no error.
        assertEquals(Long.valueOf(0), agent.metrics.get(frontend + ":Errors Per Interval"));
    }
}
