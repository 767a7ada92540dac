/*
 * Checks MQTransactionTracerUtil.shouldExcludeQueue against the listed queue managers and each
 * manager's queue regex. A queue is excluded only when its manager is listed and has a regex that
 * matches the whole trimmed name. An invalid regex on one manager does not stop the others from
 * working.
 */
package com.ca.apm.agent.extension.mq;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.apm.agent.extension.mq.tracer.MQTransactionTracerUtil;
import org.junit.jupiter.api.Test;

/** The exclude queue manager list with each manager's queue regex. */
class QueueExclusionTest {

    @Test
    void excludesOnlyMatchingQueuesOfListedQueueManagers() throws Exception {
        // QM2 is listed without a regex and QM3 has a regex but is not listed; neither excludes
        // anything.
        StandInHost.profile(
                "introscope.agent.mq.tracing.exclude.queuemanager.list=QM1,QM2",
                "QM1.mq.tracing.exclude.queues.regex=PRIVATE\\\\..*",
                "QM3.mq.tracing.exclude.queues.regex=.*");
        assertTrue(MQTransactionTracerUtil.shouldExcludeQueue("QM1", "PRIVATE.ORDERS"));
        // Manager and queue names are trimmed before matching.
        assertTrue(MQTransactionTracerUtil.shouldExcludeQueue(" QM1 ", " PRIVATE.ORDERS "));
        // The regex must match the whole name, so PRIVATE appearing mid-name is not enough.
        assertFalse(MQTransactionTracerUtil.shouldExcludeQueue("QM1", "ORDERS.PRIVATE.X"));
        assertFalse(MQTransactionTracerUtil.shouldExcludeQueue("QM2", "PRIVATE.ORDERS"));
        assertFalse(MQTransactionTracerUtil.shouldExcludeQueue("QM3", "PRIVATE.ORDERS"));
        // An empty queue name is not excluded.
        assertFalse(MQTransactionTracerUtil.shouldExcludeQueue("QM1", ""));

        // QM0's pattern "[" cannot compile, and QM1 in the same list still excludes matching
        // queues.
        StandInHost.profile(
                "introscope.agent.mq.tracing.exclude.queuemanager.list=QM0,QM1",
                "QM0.mq.tracing.exclude.queues.regex=[",
                "QM1.mq.tracing.exclude.queues.regex=PRIVATE\\\\..*");
        assertTrue(MQTransactionTracerUtil.shouldExcludeQueue("QM1", "PRIVATE.ORDERS"));
    }
}
