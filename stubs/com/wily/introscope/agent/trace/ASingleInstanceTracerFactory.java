// Stand-in for the agent host (stubs/): a tracer with one instance for all calls.
package com.wily.introscope.agent.trace;

import com.wily.introscope.agent.IAgent;
import com.wily.util.properties.AttributeListing;

public abstract class ASingleInstanceTracerFactory extends ATracerFactory {

    public ASingleInstanceTracerFactory(IAgent agent, AttributeListing attributes, ProbeIdentification probe, Object sample) {
        super(agent, attributes, probe, sample);
    }

    protected ReentrancyLevel calculateReentrancyLevel(ReentrancyLevel level) {
        return level;
    }

    public abstract ReentrancyLevel ITracerFactory_getReentrancyLevel();

    public abstract boolean ITracerFactory_isShutoff();
}
