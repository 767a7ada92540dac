// Stand-in for the agent host (stubs/): the agent as the extension sees it.
package com.wily.introscope.agent;

import com.wily.introscope.agent.connection.IsengardServerConnectionManager;
import com.wily.introscope.agent.trace.IComponentTracer;
import com.wily.util.adt.ConcurrentMapFactory;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.heartbeat.IntervalHeartbeat;
import com.wily.util.properties.IndexedProperties;
import com.wily.util.properties.hot.ConfigurationManager;
import com.wily.util.text.IStringLocalizer;

public interface IAgent {

    IModuleFeedbackChannel IAgent_getModuleFeedback();

    IStringLocalizer IAgent_getStringLocalizer();

    IndexedProperties IAgent_getIndexedProperties();

    ConfigurationManager IAgent_getConfigurationManager();

    ConcurrentMapFactory IAgent_getConcurrentMapFactory();

    IntervalHeartbeat IAgent_getCommonHeartbeat();

    IsengardServerConnectionManager IAgent_getIsengardServerConnection();

    IComponentTracer IAgent_getComponentTracer();
}
