// Stand-in for the agent host (stubs/): expands a tracer's metric name for one call.
package com.wily.introscope.agent.trace;

public interface INameFormatter {

    String INameFormatter_format(String name, InvocationData data);
}
