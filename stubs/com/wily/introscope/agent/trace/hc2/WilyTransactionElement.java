// Stand-in for the agent host (stubs/): a blame point's element for one call, with the repositories
// of its metrics (any may be null).
package com.wily.introscope.agent.trace.hc2;

import com.wily.introscope.agent.trace.ProbeInformation;
import com.wily.introscope.agent.trace.cas.IBlameTransactionElement;
import com.wily.introscope.agent.trace.cas.IRepository;
import com.wily.introscope.agent.trace.cas.ITransactionElement;

import java.io.Serializable;
import java.util.Map;

@SuppressWarnings("serial")
public class WilyTransactionElement implements IBlameTransactionElement, Serializable {
    final transient IRepository timer;
    final transient IRepository perInterval;
    final transient IRepository errors;

    public WilyTransactionElement(Object key, String resourceName, int blamePointMethodId, boolean responsible,
            ITransactionElement callerElement, IBlameTransactionElement tracerSpecificElement,
            IBlameTransactionElement upstreamBlameTransactionElement, Map<?, ?> frontEndAgentMetrics,
            IRepository timer, IRepository perInterval, IRepository concurrentInvocations, IRepository errors,
            IRepository stalls, ProbeInformation probeInfo, boolean subscribeToDownstreamErrors,
            boolean subscribeToDownstreamStalls, long requiredComponents) {
        this.timer = timer;
        this.perInterval = perInterval;
        this.errors = errors;
    }

    public IRepository getTimerRepository() {
        return timer;
    }
}
