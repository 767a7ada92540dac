/*
 * Checks that starting the service takes nine settings from the profile into TraceProperties and
 * the exclusion checks, and that a later profile replaces them. Settings the later profile omits
 * go back to their defaults. Also checks that the cached distribution-list tracer objects are
 * cleared only when the last transaction trace filter is removed.
 */
package com.ca.apm.agent.extension.mq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.apm.agent.extension.mq.tracer.MQTransactionTracerUtil;
import com.ca.apm.agent.extension.mq.tracer.TraceProperties;
import com.wily.introscope.agent.connection.IsengardServerConnectionManager;
import com.wily.introscope.spec.server.transactiontrace.ITransactionTraceFilter;
import org.junit.jupiter.api.Test;

/** Service start, the nine hot settings, and the transaction trace filter count. */
class ServiceStartTest {

    @Test
    void registersTheNineSettingsFromTheProfileAndTakesAChange() throws Exception {
        // Every value differs from the default asserted after the reload, so each setting is shown
        // to be read.
        StandInHost.profile(
                "introscope.agent.mq.crossprocesstracing.enabled=true",
                "introscope.agent.mq.sysviewtracing.enabled=false",
                "introscope.agent.mq.headerinsertion.enabled=false",
                "introscope.agent.mq.headerread.enable=false",
                "introscope.agent.mq.qm.connection.create.enable=false",
                "introscope.agent.mq.custom.correlation.enabled=false",
                "introscope.agent.mq.max.cpt.connections=7",
                "introscope.agent.mq.queuemanager.connection.size=9",
                "introscope.agent.mq.tracing.exclude.queuemanager.list=QMA",
                "QMA.mq.tracing.exclude.queues.regex=X.*");
        assertTrue(TraceProperties.shouldTraceMQCPT());
        assertFalse(TraceProperties.shouldTraceMQSYSVIEW());
        assertFalse(TraceProperties.shouldInsertIntoMQHeader());
        assertFalse(TraceProperties.shouldReadFromMQHeader());
        // Read as a field, unlike the flags above that are read through methods.
        assertFalse(TraceProperties.mqQueueManagerConnection);
        assertFalse(TraceProperties.shouldDoCustomCorrelation());
        assertEquals(7, TraceProperties.queueManagerMaxConnectionsForCrossProcess.intValue());
        assertEquals(9, TraceProperties.queueManagerNamesMapSize.intValue());
        assertTrue(MQTransactionTracerUtil.shouldExcludeQueue("QMA", "XQ"));

        // The new profile leaves out cross-process tracing and the exclusion list, so both return
        // to off.
        StandInHost.profile("introscope.agent.mq.max.cpt.connections=8", "introscope.agent.mq.sysviewtracing.enabled=true");
        assertFalse(TraceProperties.shouldTraceMQCPT());
        assertTrue(TraceProperties.shouldTraceMQSYSVIEW());
        assertEquals(8, TraceProperties.queueManagerMaxConnectionsForCrossProcess.intValue());
        // Without the manager list, QMA's regex no longer excludes XQ.
        assertFalse(MQTransactionTracerUtil.shouldExcludeQueue("QMA", "XQ"));
    }

    @Test
    void removingTheLastTraceFilterClearsTheCachedTracerObjects() throws Exception {
        IsengardServerConnectionManager connection = StandInHost.agent().IAgent_getIsengardServerConnection();
        ITransactionTraceFilter first = new ITransactionTraceFilter() { };
        ITransactionTraceFilter second = new ITransactionTraceFilter() { };
        // An entry is cached under the first filter so the test can see when the map is cleared.
        MQTransactionTracerUtil.distributionListObjects.put(first, null);
        connection.addTransactionTraceFilter(first);
        connection.addTransactionTraceFilter(second);

        connection.removeTransactionTraceFilter(first);
        // One filter is still registered, so the cache stays.
        assertFalse(MQTransactionTracerUtil.distributionListObjects.isEmpty());
        connection.removeTransactionTraceFilter(second);
        // Removing the last filter clears the cache, including entries put under other filters.
        assertTrue(MQTransactionTracerUtil.distributionListObjects.isEmpty());
    }
}
