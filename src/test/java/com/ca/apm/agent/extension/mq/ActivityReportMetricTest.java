/*
 * Checks three things after MonitoredClassFactory.loadMQClasses runs and setMetric is called with
 * the all-running message. The agent's status-message metric must reach that message, the status
 * metric must be 0, and a daemon thread whose stack begins in ActivityReportMetric must be alive.
 */
package com.ca.apm.agent.extension.mq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.apm.agent.extension.mq.MonitoredClasses.MonitoredClassFactory;
import com.ca.apm.agent.extension.mq.metrics.ActivityReportMetric;
import com.ibm.mq.MQMessage;
import com.wily.introscope.agent.StandInAgent;
import org.junit.jupiter.api.Test;

/** The handshake status metrics, recorded once the MQ classes are loaded. */
class ActivityReportMetricTest {

    @Test
    void recordsTheHandshakeStatus() throws Exception {
        StandInAgent agent = StandInHost.profile();
        MonitoredClassFactory.loadMQClasses(new MQMessage());
        ActivityReportMetric.getInstance().setMetric(ActivityReportMetric.VALUE_STATUS_ID_ACTIVITYREPORT_ON,
                ActivityReportMetric.VALUE_STATUS_MESSAGE_ALL_MQMONITOR_RUNNING);
        // The metric shows up in agent.metrics some time after setMetric returns, so it is polled
        // every 100 ms for up to 20 s. The assertion after the loop fails if the deadline passes
        // first.
        long deadline = System.currentTimeMillis() + 20000;
        while (!ActivityReportMetric.VALUE_STATUS_MESSAGE_ALL_MQMONITOR_RUNNING.equals(agent.metrics.get(ActivityReportMetric.METRIC_STATUS_MESSAGE))
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertEquals(ActivityReportMetric.VALUE_STATUS_MESSAGE_ALL_MQMONITOR_RUNNING, agent.metrics.get(ActivityReportMetric.METRIC_STATUS_MESSAGE));
        // Status 0 is expected alongside the all-running message.
        assertEquals(Integer.valueOf(0), agent.metrics.get(ActivityReportMetric.METRIC_STATUS));
        // The reporter thread, whose stack starts in ActivityReportMetric, must not keep the JVM from exiting.
        assertTrue(Thread.getAllStackTraces().entrySet().stream().anyMatch(thread -> thread.getKey().isDaemon()
                && thread.getValue().length > 0 && thread.getValue()[thread.getValue().length - 1].getClassName().startsWith(ActivityReportMetric.class.getName())));
    }
}
