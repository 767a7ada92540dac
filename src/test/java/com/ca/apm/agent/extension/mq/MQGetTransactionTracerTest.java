/*
 * Checks that MQGetTransactionTracer around MQQueue.get clears the mark left on a stored message
 * and records a correlation parameter keyed by the message id. When the get fails on an empty
 * queue, the exception reaches the caller and nothing is recorded.
 */
package com.ca.apm.agent.extension.mq;

import static com.ca.apm.agent.extension.mq.StandInHost.hex;
import static com.ca.apm.agent.extension.mq.StandInHost.tracer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.apm.agent.extension.mq.tracer.hc2.MQGetTransactionTracer;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.StandInQueueManager;
import com.wily.introscope.agent.StandInAgent;
import com.wily.introscope.agent.trace.InvocationData;
import org.junit.jupiter.api.Test;

/** MQGetTransactionTracer. */
class MQGetTransactionTracerTest {

    /**
     * Runs queue.get under the tracer and returns the filled message, so tests can inspect it or
     * catch the get's exception.
     */
    static MQMessage get(final MQQueue queue) throws Exception {
        final MQMessage message = new MQMessage();
        new InvocationData("com.ibm.mq.MQQueue", "get", queue, message).run(() -> { queue.get(message); return null; },
                tracer(MQGetTransactionTracer.class));
        return message;
    }

    @Test
    void getResetsTheMarkAndCorrelatesUnlessTheQueueIsEmpty() throws Exception {
        StandInAgent agent = StandInHost.profile("introscope.agent.mq.sysviewtracing.enabled=true");
        MQQueueManager qm = StandInHost.connect(StandInQueueManager.define("GETQM", "gethost", 1502, "CH").local("IN"));
        MQMessage sent = new MQMessage();
        // Feedback is set to the mark value before the put, so the test can see whether the get
        // clears it.
        sent.feedback = 99990001;
        qm.accessQueue("IN", 16).put(sent);

        MQMessage received = get(qm.accessQueue("IN", 1));
        // The traced get has reset the mark to 0 on the received copy.
        assertEquals(0, received.feedback);
        // The key is "Cor" plus the hex form of the sent message id, which the get copies into the
        // received message.
        assertEquals("IScopeMQID", agent.transactionParameters.get("Cor" + hex(sent.messageId)));

        // Cleared so the empty-queue case starts with no parameters, and any parameter found after
        // it would come from the failed get.
        agent.transactionParameters.clear();
        MQException empty = assertThrows(MQException.class, () -> get(qm.accessQueue("IN", 1)));
        // The queue is now empty, so the get fails with reason code 2033 and the tracer lets the
        // exception through.
        assertEquals(2033, empty.reasonCode);
        assertTrue(agent.transactionParameters.isEmpty());
    }
}
