// Stand-in for the agent host (stubs/): a blame point: each call gets a transaction element made from
// the formatted resource name; its end records the response time, the count per interval and an
// error if the call threw.
package com.wily.introscope.agent.trace.hc2;

import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.ATracerFactory;
import com.wily.introscope.agent.trace.IStackElement;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.introscope.agent.trace.ProbeInformation;
import com.wily.introscope.agent.trace.cas.AAgentMetricArray;
import com.wily.introscope.agent.trace.cas.IBlameTransactionElement;
import com.wily.introscope.agent.trace.cas.IRepository;
import com.wily.introscope.agent.trace.cas.ITransactionElement;
import com.wily.introscope.agent.trace.cas.MetricRepository;
import com.wily.introscope.spec.metric.AgentMetric;
import com.wily.util.properties.AttributeListing;

import java.util.Collections;

public class BlamePointTracer extends ATracerFactory {
    protected final int fNumberOfStripes = 1;

    public BlamePointTracer(IAgent agent, AttributeListing attributes, ProbeIdentification probe, Object sample) {
        super(agent, attributes, probe, sample);
    }

    public void ITracer_startTrace(int index, InvocationData data) {
        WilyTransactionElement element = constructTransactionElement(data, formatParameterizedResource(data), 0, true,
                null, null, null, data.getProbeInformation());
        data.put(this, element);
        doOnStartTrace(index, data, element);
    }

    public void ITracer_finishTrace(int index, InvocationData data) {
        ITransactionElement element = (ITransactionElement) data.get(this);
        if (element != null) {
            doOnEndTrace(index, data, element);
        }
    }

    protected WilyTransactionElement constructTransactionElement(Object key, String resourceName, int blamePointMethodId,
            boolean responsible, ITransactionElement callerElement, IBlameTransactionElement tracerSpecificElement,
            IBlameTransactionElement upstreamBlameTransactionElement, ProbeInformation probeInfo) {
        return new WilyTransactionElement(key, resourceName, blamePointMethodId, responsible, callerElement,
                tracerSpecificElement, upstreamBlameTransactionElement, Collections.EMPTY_MAP,
                register(createTimerMetric(resourceName + ":Average Response Time (ms)"), getSharedRepository(AverageMetricGathererWrapper.getFactory(true), fNumberOfStripes)),
                register(createPerIntervalMetric(resourceName + ":Responses Per Interval"), getSharedRepository(true, fNumberOfStripes)),
                null,
                register(createErrorsMetric(getErrorsMetricName(resourceName)), getSharedRepository(true, fNumberOfStripes)),
                null, probeInfo, subscribeToDownstreamErrors(), false, getFilterEnablerBit());
    }

    private IRepository register(AgentMetric[] metric, IRepository repository) {
        return WilyTransactionStructure.putIntoGlobalGathererIfAbsent(new AAgentMetricArray(metric), repository);
    }

    public void doOnStartTrace(int index, IStackElement data, ITransactionElement element) {
    }

    public void doOnEndTrace(int index, IStackElement data, ITransactionElement element) {
        WilyTransactionElement wilyElement = (WilyTransactionElement) element;
        long now = System.currentTimeMillis();
        update(wilyElement.getTimerRepository(), now - data.getWallClockStartTime(), now);
        update(wilyElement.perInterval, 1, now);
        if (((InvocationData) data).hasInvocationThrownException()) {
            update(wilyElement.errors, 1, now);
        }
    }

    private void update(IRepository repository, long value, long now) {
        if (repository != null) {
            repository.update(getUpdater(), value, now, 0);
        }
    }

    protected AgentMetric[] createTimerMetric(String name) {
        return new AgentMetric[] { new AgentMetric(name) };
    }

    protected AgentMetric[] createPerIntervalMetric(String name) {
        return new AgentMetric[] { new AgentMetric(name) };
    }

    protected AgentMetric[] createErrorsMetric(String name) {
        return new AgentMetric[] { new AgentMetric(name) };
    }

    protected String getErrorsMetricName(String resourceName) {
        return resourceName + ":Errors Per Interval";
    }

    protected IRepository getSharedRepository(AverageMetricGathererWrapper averageFactory, int stripes) {
        return new MetricRepository(true);
    }

    protected IRepository getSharedRepository(boolean counter, int stripes) {
        return new MetricRepository(false);
    }

    protected int getBlameStatus() {
        return 0;
    }

    protected boolean subscribeToDownstreamErrors() {
        return true;
    }

    protected long getFilterEnablerBit() {
        return 0L;
    }

    protected Object getUpdater() {
        return this;
    }
}
