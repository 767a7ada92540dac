// Stand-in for the agent host (stubs/): asked for a call's transaction-trace parameters when its trace ends.
package com.wily.introscope.agent.trace;

import java.util.Map;

public interface IInvocationDataParameterCallback {

    void IInvocationDataParameterCallback_addParameters(InvocationData data, Map parameters);
}
