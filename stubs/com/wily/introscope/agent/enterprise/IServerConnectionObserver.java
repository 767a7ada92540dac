// Stand-in for the agent host (stubs/): an observer of the agent's server connection.
package com.wily.introscope.agent.enterprise;

import com.wily.introscope.spec.metric.AgentMetric;
import com.wily.introscope.spec.server.transactiontrace.ITransactionTraceFilter;

public interface IServerConnectionObserver {

    void agentControlAddTTFilter(ITransactionTraceFilter filter);

    void agentControlRemoveTTFilter(ITransactionTraceFilter filter);

    void agentControlSetReportingState(boolean reportState);

    void agentControlStartReportingMetric(AgentMetric metric);

    void agentControlStopReportingMetric(AgentMetric metric);

    void serverConnected();

    void serverConnectionCycleFailed(int attempt);

    void serverDisconnected();
}
