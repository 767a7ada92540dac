// Stand-in for the agent host (stubs/): what every tracer class has: its agent, and its metric or
// resource name from the directive, expanded by the directive's name formatter when it holds
// {placeholders}.
package com.wily.introscope.agent.trace;

import com.wily.introscope.agent.IAgent;
import com.wily.util.properties.AttributeListing;

public abstract class ATracerFactory implements ITracer {
    private final IAgent agent;
    private final AttributeListing attributes;
    private INameFormatter nameFormatter;

    protected ATracerFactory(IAgent agent, AttributeListing attributes, ProbeIdentification probe, Object sample) {
        this.agent = agent;
        this.attributes = attributes;
    }

    public IAgent getAgent() {
        return agent;
    }

    protected String formatParameterizedName(InvocationData data) {
        String name = attributes.getName();
        if (attributes.getNameFormatter() == null || (name != null && name.indexOf('{') < 0)) {
            return name;
        }
        try {
            if (nameFormatter == null) {
                nameFormatter = (INameFormatter) Class.forName(attributes.getNameFormatter())
                        .getConstructor(IAgent.class).newInstance(agent);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return nameFormatter.INameFormatter_format(name, data);
    }

    protected String formatParameterizedResource(InvocationData data) {
        return formatParameterizedName(data);
    }
}
