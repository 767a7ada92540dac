/*
 * Checks that QueueVOCacheTracer records a queue opened from a model as dynamic in QueueRepository
 * and links an opened topic to its queue manager.
 */
package com.ca.apm.agent.extension.mq;

import static com.ca.apm.agent.extension.mq.StandInHost.tracer;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.apm.agent.extension.mq.tracer.QueueVOCacheTracer;
import com.ca.apm.agent.extension.mq.utils.CAMQUtils;
import com.ca.apm.agent.extension.mq.utils.QueueRepository;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.MQTopic;
import com.ibm.mq.StandInQueueManager;
import com.wily.introscope.agent.trace.InvocationData;
import org.junit.jupiter.api.Test;

/** QueueVOCacheTracer: opened topics and dynamic queues. */
class QueueVOCacheTracerTest {

    @Test
    void cachesDynamicQueuesAsDynamicAndTopicsWithTheirQueueManager() throws Exception {
        StandInHost.profile("introscope.agent.mq.crossprocesstracing.enabled=true");
        final MQQueueManager qm = StandInHost.connect(StandInQueueManager.define("CACHEQM", "cachehost", 1504, "CH").model("MODEL"));

        // Opening the model with a REPLY.* prefix returns a queue whose generated name is read
        // from dynamic.name.
        MQQueue dynamic = (MQQueue) new InvocationData("com.ibm.mq.MQQueueManager", "accessQueue", qm, "MODEL", 16, null, "REPLY.*", null)
                .run(() -> qm.accessQueue("MODEL", 16, null, "REPLY.*", null), tracer(QueueVOCacheTracer.class));
        // Cache keys are the queue name and manager name joined by "|".
        assertTrue(QueueRepository.queueVOsMap.get(dynamic.name + "|CACHEQM").isDynamic());

        MQTopic topic = (MQTopic) new InvocationData("com.ibm.mq.MQQueueManager", "accessTopic", qm, "PRICES", null, 2, 0)
                .run(() -> qm.accessTopic("PRICES", null, 2, 0), tracer(QueueVOCacheTracer.class));
        // For a topic the stored destination info is the queue manager it was opened on.
        assertSame(qm, CAMQUtils.getDestinationInfoFromSession(topic));
    }
}
