// Stand-in for the agent host (stubs/): a tracer with one metric holder and start/end hooks.
package com.wily.introscope.agent.trace.hc2;

import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.IStackElement;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.introscope.agent.trace.cas.IRepository;
import com.wily.introscope.agent.trace.cas.ISharedMetricHolder;
import com.wily.util.properties.AttributeListing;

public abstract class ASingleMetricTracerFactory extends com.wily.introscope.agent.trace.ASingleMetricTracerFactory {

    public interface ISingleMetricHolder {
    }

    public ASingleMetricTracerFactory(IAgent agent, AttributeListing attributes, ProbeIdentification probe, Object sample) {
        super(agent, attributes, probe, sample);
    }

    protected abstract IRepository getRepository(InvocationData data, ISharedMetricHolder holder);

    protected abstract void doOnStartTrace(int tracerIndex, IStackElement element, ISingleMetricHolder holder);

    protected abstract void doOnEndTrace(int tracerIndex, IStackElement element, ISingleMetricHolder holder);
}
