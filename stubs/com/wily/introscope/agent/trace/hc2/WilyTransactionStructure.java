// Stand-in for the agent host (stubs/): the agent-wide registry of metric repositories by full name.
package com.wily.introscope.agent.trace.hc2;

import com.wily.introscope.agent.trace.cas.AAgentMetricArray;
import com.wily.introscope.agent.trace.cas.IRepository;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WilyTransactionStructure {
    private static final Map<String, IRepository> gatherer = new ConcurrentHashMap<String, IRepository>();

    public static synchronized IRepository putIntoGlobalGathererIfAbsent(AAgentMetricArray metrics, IRepository repository) {
        IRepository registered = gatherer.get(metrics.getName());
        if (registered == null) {
            metrics.bind(repository);
            gatherer.put(metrics.getName(), repository);
            registered = repository;
        }
        return registered;
    }
}
