/*
 * Checks the two MethodThrewErrorFlagReportingTracer classes run together on MQQueue.get. For a
 * get that succeeds they record nothing. For one that throws they leave a count of 1 under the
 * resource name and under the class-and-method error metric, plus one error snapshot whose text is
 * also the Error Message transaction parameter.
 */
package com.ca.apm.agent.extension.mq;

import static com.ca.apm.agent.extension.mq.StandInHost.tracer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.apm.agent.extension.mq.tracer.MethodThrewErrorFlagReportingTracer;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.StandInQueueManager;
import com.wily.introscope.agent.StandInAgent;
import com.wily.introscope.agent.trace.InvocationData;
import org.junit.jupiter.api.Test;

import java.util.Collections;

/** Both MethodThrewErrorFlagReportingTracer classes. */
class ErrorFlagTracersTest {

    /**
     * Both tracers wrap one get into a fresh message, and an MQException from the get propagates
     * to the caller.
     */
    static void get(final MQQueue queue) throws Exception {
        final MQMessage message = new MQMessage();
        new InvocationData("com.ibm.mq.MQQueue", "get", queue, message).run(() -> { queue.get(message); return null; },
                tracer(MethodThrewErrorFlagReportingTracer.class),
                tracer(com.ca.apm.agent.extension.mq.tracer.hc2.MethodThrewErrorFlagReportingTracer.class));
    }

    @Test
    void reportOnlyACallThatThrows() throws Exception {
        StandInAgent agent = StandInHost.profile();
        MQQueue queue = StandInHost.connect(StandInQueueManager.define("ERRQM", "errhost", 1505, "CH").local("Q")).accessQueue("Q", 17);
        // One message is put, so the first get succeeds and the second finds the queue empty and
        // throws.
        queue.put(new MQMessage());
        get(queue);
        assertTrue(agent.errorSnapshots.isEmpty());
        assertTrue(agent.transactionParameters.isEmpty());

        assertThrows(MQException.class, () -> get(queue));
        String resource = "MQ|errhost|ERRQM|Queues in ERRQM hosted on errhost|Q";
        String error = resource + ":MQ call failed: completion code 2, reason 2033";
        assertEquals(Long.valueOf(1), agent.metrics.get(resource));
        assertEquals(Long.valueOf(1), agent.metrics.get("com.ibm.mq.MQQueue|get:Errors Per Interval"));
        assertEquals(Collections.singletonList(error), agent.errorSnapshots);
        assertEquals(error, agent.transactionParameters.get("Error Message"));
    }
}
