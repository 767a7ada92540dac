// Stand-in for the agent host (stubs/): a tracer, started before a traced call and finished after it.
package com.wily.introscope.agent.trace;

public interface ITracer {

    void ITracer_startTrace(int tracerIndex, InvocationData data);

    void ITracer_finishTrace(int tracerIndex, InvocationData data);
}
