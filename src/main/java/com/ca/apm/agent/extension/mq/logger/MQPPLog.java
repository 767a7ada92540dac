/*
 * Gives the MQ extension static access to the agent from AgentShim and to that agent's feedback
 * channel, string localizer and indexed properties, with a single "ibm-mq" module shared for
 * logging. The agent accessors ask AgentShim again on every call and pass
 * AgentNotAvailableException on to the caller, while getLogger catches it.
 */
package com.ca.apm.agent.extension.mq.logger;

import com.ca.apm.agent.extension.mq.constants.MQClassConstants;
import com.wily.introscope.agent.AgentNotAvailableException;
import com.wily.introscope.agent.AgentShim;
import com.wily.introscope.agent.IAgent;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.feedback.Module;
import com.wily.util.properties.IndexedProperties;
import com.wily.util.text.IStringLocalizer;

@SuppressWarnings("unused")
public class MQPPLog implements MQClassConstants

{
	/**
	 * Module to be used with agent logging.
	 */
	private static final Module kModule = new Module("ibm-mq");
	
	  public static Module getModule() {
		return kModule;
	}

	public static IAgent getAgent() throws AgentNotAvailableException {
		return AgentShim.getAgent();
	}

	public static IModuleFeedbackChannel getAgentLogger() throws AgentNotAvailableException {
		return getAgent().IAgent_getModuleFeedback();
	}

	public static IStringLocalizer getAgentStringLocalizer() throws AgentNotAvailableException {
		return getAgent().IAgent_getStringLocalizer();
	}

	public static IndexedProperties getAgentConfiguration() throws AgentNotAvailableException {
		return getAgent().IAgent_getIndexedProperties();
	}

	private static IModuleFeedbackChannel sLogger = null;

	public static IModuleFeedbackChannel getLogger()
	{
		try
		{
			// Refetched on every call. On failure the stack trace is printed and the last logger
			// obtained is returned, or null if none was ever obtained, so callers can receive
			// null.
			sLogger = getAgentLogger();
		} catch (AgentNotAvailableException e)
		{
			// cannot use custom logger if agent is not available
			e.printStackTrace();
		}
		return sLogger;
	}
}
