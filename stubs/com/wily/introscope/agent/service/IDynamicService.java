// Stand-in for the agent host (stubs/): a service the agent starts and stops.
package com.wily.introscope.agent.service;

import com.wily.introscope.agent.IAgent;

import java.util.Map;

public interface IDynamicService {

    int IAgentService_getServiceVersion();

    void IAgentService_startService(IAgent agent, Map serviceConfig) throws Exception;

    void IAgentService_stopService(IAgent agent) throws Exception;
}
