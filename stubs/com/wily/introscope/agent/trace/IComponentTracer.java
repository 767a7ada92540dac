// Stand-in for the agent host (stubs/): the current component's trace, which takes extra parameters.
package com.wily.introscope.agent.trace;

public interface IComponentTracer {

    void addExtraParameter(String key, String value);
}
