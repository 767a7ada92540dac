// Stand-in for the agent host (stubs/): one traced call: the invoked object, its parameters, its
// return value or thrown exception, its probe, a key/value store and the parameter callbacks set on
// it. run() does the host's part of the call.
package com.wily.introscope.agent.trace;

import com.wily.introscope.agent.AgentShim;
import com.wily.introscope.agent.StandInAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

public class InvocationData implements IStackElement {
    private final ProbeInformation probe;
    private final Object object;
    private final Object[] parameters;
    private final Map<Object, Object> store = new HashMap<Object, Object>();
    private final List<IInvocationDataParameterCallback> callbacks = new ArrayList<IInvocationDataParameterCallback>();
    private Object returnValue;
    private Throwable thrown;
    private long startTime;

    public InvocationData(String probeClass, String probeMethod, Object object, Object... parameters) {
        this.probe = new ProbeInformation(new ProbeIdentification(probeClass, probeMethod));
        this.object = object;
        this.parameters = parameters;
    }

    /**
     * Starts each tracer in order, makes the call, finishes the tracers in reverse order, then
     * hands the parameters of the callbacks set on this call to the agent. Returns what the call
     * returned, or throws what it threw.
     */
    public Object run(Callable<?> call, ITracer... tracers) throws Exception {
        startTime = System.currentTimeMillis();
        for (int i = 0; i < tracers.length; i++) {
            tracers[i].ITracer_startTrace(i, this);
        }
        try {
            returnValue = call.call();
        } catch (Exception e) {
            thrown = e;
        }
        for (int i = tracers.length - 1; i >= 0; i--) {
            tracers[i].ITracer_finishTrace(i, this);
        }
        Map<String, Object> collected = new TreeMap<String, Object>();
        for (IInvocationDataParameterCallback callback : callbacks) {
            callback.IInvocationDataParameterCallback_addParameters(this, collected);
        }
        ((StandInAgent) AgentShim.getAgent()).transactionParameters.putAll(collected);
        if (thrown != null) {
            throw (Exception) thrown;
        }
        return returnValue;
    }

    public Object getInvocationObject() { return object; }
    public int getInvocationParameterCount() { return parameters.length; }
    public Object getInvocationParameterAsObject(int index) { return parameters[index]; }
    public Object getInvocationReturnValueAsObject() { return returnValue; }
    public boolean hasInvocationThrownException() { return thrown != null; }
    public Throwable getInvocationThrownException() { return thrown; }
    public ProbeInformation getProbeInformation() { return probe; }
    public long getWallClockStartTime() { return startTime; }
    public Object get(Object key) { return store.get(key); }
    public void put(Object key, Object value) { store.put(key, value); }

    public void setParameterCallback(IInvocationDataParameterCallback callback) {
        callbacks.add(callback);
    }
}
