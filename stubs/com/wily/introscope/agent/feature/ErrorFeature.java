// Stand-in for the agent host (stubs/): the agent's error reporting: an errors count under the
// probe's class|method, an error snapshot, and the error on the transaction.
package com.wily.introscope.agent.feature;

import com.wily.introscope.agent.AgentShim;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.StandInAgent;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.introscope.agent.trace.cas.MetricRepository;

public final class ErrorFeature {

    public static void incrementErrorMetric(InvocationData data) {
        ProbeIdentification probe = data.getProbeInformation().getProbeIdentification();
        MetricRepository.counter(probe.getProbeClassName() + "|" + probe.getProbeMethodName() + ":Errors Per Interval")
                .update(null, 1, System.currentTimeMillis(), 0);
    }

    public static void constructAndSendErrorSnapshotToServer(InvocationData data, String message, IAgent agent) {
        ((StandInAgent) agent).errorSnapshots.add(message);
    }

    public static void decorateTransactionsWithError(InvocationData data, String message) {
        try {
            ((StandInAgent) AgentShim.getAgent()).transactionParameters.put("Error Message", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
