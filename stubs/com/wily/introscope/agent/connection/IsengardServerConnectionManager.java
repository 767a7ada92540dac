// Stand-in for the agent host (stubs/): the server connection; it keeps its observers and tells them
// when the server adds or removes a transaction trace filter.
package com.wily.introscope.agent.connection;

import com.wily.introscope.agent.enterprise.IServerConnectionObserver;
import com.wily.introscope.spec.server.transactiontrace.ITransactionTraceFilter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IsengardServerConnectionManager {
    private final List<IServerConnectionObserver> observers = new CopyOnWriteArrayList<IServerConnectionObserver>();

    public void addConnectionObserver(IServerConnectionObserver observer) {
        observers.add(observer);
    }

    public void addTransactionTraceFilter(ITransactionTraceFilter filter) {
        for (IServerConnectionObserver observer : observers) {
            observer.agentControlAddTTFilter(filter);
        }
    }

    public void removeTransactionTraceFilter(ITransactionTraceFilter filter) {
        for (IServerConnectionObserver observer : observers) {
            observer.agentControlRemoveTTFilter(filter);
        }
    }
}
