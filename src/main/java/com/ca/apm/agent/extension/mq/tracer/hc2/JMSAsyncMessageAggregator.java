/*
 * Gates a blame-point trace on the message passed as the traced method's first argument. When
 * reflection finds a non-null JMSDestination on that message, the invocation is left untraced
 * here. Only when the destination is null does the code mark the invocation data and run the
 * inherited start logic. finishTrace reads that mark back, so the inherited finish runs only for
 * invocations whose start was run, keeping the two calls paired.
 */
package com.ca.apm.agent.extension.mq.tracer.hc2;

import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.introscope.agent.trace.hc2.BlamePointTracer;
import com.wily.introscope.agent.util.ReflectionUtils;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.properties.AttributeListing;

public class JMSAsyncMessageAggregator extends BlamePointTracer {

	private IModuleFeedbackChannel logger = MQPPLog.getLogger();
	// Flag to check JMSDestination is set or null
	private static final String MQ_JAVA_JMS_TRACER_ENABLED = "JMSAsyncMessageAggregator";

	/** Constructor **/
	public JMSAsyncMessageAggregator(final IAgent agent, final AttributeListing parameters,
			final ProbeIdentification probe, final Object sampleTracedObject) {
		super(agent, parameters, probe, sampleTracedObject);
	}

	@Override
	public void ITracer_startTrace(final int tracerIndex, final InvocationData data) {
		try {
			Object message = data.getInvocationParameterAsObject(0);
			// A null first argument leaves nothing to inspect, and returning before the mark is
			// set also makes finishTrace skip the superclass.
			if (message == null) {
				return;
			}

			Object dest = null;

			dest = ReflectionUtils.invokeMethodOnObject(data.getInvocationParameterAsObject(0), "getJMSDestination", new Class[0],
					new Object[0]);
			if (dest != null) {
				if (logger.isDebugEnabled(MQPPLog.getModule())) {
					logger.debug(MQPPLog.getModule(),
							"JMSDestination is set...Core JMSFrontendAggregator will be enabled.");
				}
				return;
			}
			if (logger.isDebugEnabled(MQPPLog.getModule())) {
				logger.debug(MQPPLog.getModule(),
						"JMSDestination is null...MQ Java extension JMSAsyncMessageAggregator is enabled.");
			}
			// The mark is stored before delegating; without it, finishTrace would skip the
			// inherited finish for a trace that was started.
			data.put(MQ_JAVA_JMS_TRACER_ENABLED, Boolean.TRUE);
			super.ITracer_startTrace(tracerIndex, data);

		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(),
					new StringBuilder("JMSAsyncMessageAggregator:ITracer_startTrace:Exception:").append(e.getMessage())
							.toString());
			logger.debug(e);
		}
	}

	@Override
	public void ITracer_finishTrace(final int tracerIndex, final InvocationData data) {
		Boolean wasStartTraceQualified = (Boolean) data.get(MQ_JAVA_JMS_TRACER_ENABLED);
		// Only an explicit TRUE counts; a missing key yields null and falls through to the debug
		// log.
		if (wasStartTraceQualified != null && wasStartTraceQualified.booleanValue()) {
			super.ITracer_finishTrace(tracerIndex, data);
			return;
		}

		if (logger.isDebugEnabled(MQPPLog.getModule())) {
			logger.debug(MQPPLog.getModule(),
					"Failed to run JMSAsyncMessageAggregator:ITracer_finishTrace because the value of the attribute TRACE_ENABLED was found as false ");
		}
	}
}
