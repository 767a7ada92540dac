/*
 * Checks that MQJmsSessionTracer, around MQSession.createProducer and createConsumer, links each
 * returned producer or consumer to the queue it was created for.
 * CAMQUtils.getDestinationInfoFromSession then returns that same queue object.
 */
package com.ca.apm.agent.extension.mq;

import static com.ca.apm.agent.extension.mq.StandInHost.tracer;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ca.apm.agent.extension.mq.tracer.hc2.MQJmsSessionTracer;
import com.ca.apm.agent.extension.mq.utils.CAMQUtils;
import com.ibm.mq.StandInQueueManager;
import com.ibm.mq.jms.MQQueue;
import com.ibm.mq.jms.MQQueueSession;
import com.ibm.mq.jms.MQSession;
import com.ibm.msg.client.jms.internal.JmsConnectionImpl;
import com.wily.introscope.agent.trace.InvocationData;
import org.junit.jupiter.api.Test;

/** MQJmsSessionTracer: producers and consumers with their destination. */
class MQJmsSessionTracerTest {

    @Test
    void recordsTheDestinationOfEachProducerAndConsumer() throws Exception {
        StandInHost.profile();
        StandInQueueManager.define("SESSQM", "sesshost", 1604, "CH").local("Q");
        final MQSession session = new MQQueueSession(new JmsConnectionImpl("sesshost", 1604, "CH"));
        final MQQueue queue = session.createQueue("Q");
        // The tracer sees the InvocationData holding the queue argument together with the call's
        // return value, and records the pairing.
        Object producer = new InvocationData("com.ibm.mq.jms.MQSession", "createProducer", session, queue)
                .run(() -> session.createProducer(queue), tracer(MQJmsSessionTracer.class));
        Object consumer = new InvocationData("com.ibm.mq.jms.MQSession", "createConsumer", session, queue)
                .run(() -> session.createConsumer(queue), tracer(MQJmsSessionTracer.class));
        // assertSame checks that the very queue instance is stored, not a copy or an equal one.
        assertSame(queue, CAMQUtils.getDestinationInfoFromSession(producer));
        assertSame(queue, CAMQUtils.getDestinationInfoFromSession(consumer));
    }
}
