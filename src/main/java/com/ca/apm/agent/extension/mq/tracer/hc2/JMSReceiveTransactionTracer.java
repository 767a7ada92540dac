/*
 * Clears the SYSVIEW feedback marker on received JMS messages and does nothing else. It subclasses
 * the single-metric tracer factory but overrides both trace entry points without calling the
 * superclass. As a result, the accumulator, repository and start/end hooks it supplies as null or
 * empty are not reached from this class's own trace methods. All the work happens in finishTrace,
 * after the receive or onMessage call has produced its message.
 */
package com.ca.apm.agent.extension.mq.tracer.hc2;

import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.ca.apm.agent.extension.mq.tracer.MQTransactionTracerConstants;
import com.ca.apm.agent.extension.mq.tracer.MQTransactionTracerUtil;
import com.ca.apm.agent.extension.mq.tracer.TraceProperties;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.stat.IDataAccumulator;
import com.wily.introscope.agent.trace.IStackElement;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.introscope.agent.trace.cas.IRepository;
import com.wily.introscope.agent.trace.cas.ISharedMetricHolder;
import com.wily.introscope.agent.trace.hc2.ASingleMetricTracerFactory;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.feedback.Module;
import com.wily.util.properties.AttributeListing;

public class JMSReceiveTransactionTracer extends ASingleMetricTracerFactory implements MQTransactionTracerConstants {
	private IModuleFeedbackChannel logger = MQPPLog.getLogger();
	/**
	 * Module constant
	 */
	public static final Module kModule = MQPPLog.getModule();

	/**
	 * Constructor
	 * 
	 * @param agent
	 * @param parameters
	 * @param probe
	 * @param sampleTracedObject
	 */
	public JMSReceiveTransactionTracer(final IAgent agent, final AttributeListing parameters,
			final ProbeIdentification probe, final Object sampleTracedObject) {
		super(agent, parameters, probe, sampleTracedObject);
	}

	/**
	 * @see com.wily.introscope.agent.trace.hc2.ASingleMetricTracerFactory#createDataAccumulator(java.lang.String)
	 */
	protected IDataAccumulator createDataAccumulator(final String baseMetricName) {
		return null;
	}

	/**
	 * @see com.wily.introscope.agent.trace.hc2.ASingleMetricTracerFactory#doOnEndTrace(int,
	 *      com.wily.introscope.agent.trace.IStackElement,
	 *      com.wily.introscope.agent.trace.hc2.ASingleMetricTracerFactory.ISingleMetricHolder)
	 */
	@Override
	protected void doOnEndTrace(final int tracerIndex, final IStackElement activeStackElement,
			final ISingleMetricHolder metricHolder) {
	}

	/**
	 * @see com.wily.introscope.agent.trace.hc2.ASingleMetricTracerFactory#doOnStartTrace(int,
	 *      com.wily.introscope.agent.trace.IStackElement,
	 *      com.wily.introscope.agent.trace.hc2.ASingleMetricTracerFactory.ISingleMetricHolder)
	 */
	@Override
	protected void doOnStartTrace(final int tracerIndex, final IStackElement activeStackElement,
			final ISingleMetricHolder metricHolder) {
	}

	/**
	 * Only logs; for receive() the message is the return value, which exists only at finish, so
	 * the work waits for finishTrace.
	 */
	public void ITracer_startTrace(final int tracerIndex, final InvocationData invocationData) {
		if (logger.isDebugEnabled(kModule)) {
			logger.debug(kModule, "Inside ITracer_startTrace");
		}
	}

	public void ITracer_finishTrace(final int tracerIndex, final InvocationData invocationData) {
		if (logger.isDebugEnabled(kModule)) {
			logger.debug(kModule, "Inside ITracer_finishTrace");
		}

		try {

			// finishTrace for onMessage and receive() methods
			// For onMessage, return value is null and parameter 0 is the jms message
			// For receive()..., return value is the jms message
			Object jmsMessageObject = invocationData.getInvocationReturnValueAsObject();
			// When the return value is null and the probed method is onMessage, the message is the
			// first argument; a null return from any other method leaves the message null and
			// skips the reset.
			if ((jmsMessageObject == null) && invocationData.getProbeInformation().getProbeIdentification()
					.getProbeMethodName().equals("onMessage")) {
				jmsMessageObject = invocationData.getInvocationParameterAsObject(0);
			}

			// Reset the feedback marker on the received message
			if ((jmsMessageObject != null) && TraceProperties.shouldTraceMQSYSVIEW()) {

				// Only the two SYSVIEW feedback values are cleared to FEEDBACK_NONE; any other
				// feedback value is left as received.
				int feedback = MQTransactionTracerUtil.getJMSMessageIntProperty(jmsMessageObject,
						"JMS_IBM_MQMD_Feedback");
				if ((feedback == SYSVIEW_FEEDBACK_TRACE_PROPAGATE) || (feedback == SYSVIEW_FEEDBACK_TRACE)) {
					MQTransactionTracerUtil.setJMSMessageIntProperty(jmsMessageObject, "JMS_IBM_MQMD_Feedback", FEEDBACK_NONE);
				}
			}

		} catch (Exception e) {
			// Failures while reading or writing the property are logged and swallowed, so the
			// application's receive does not see them.
			logger.warn(kModule, e.getMessage(), e);
		}

	}

	/**
	 * @see com.wily.introscope.agent.trace.hc2.ASingleMetricTracerFactory#getRepository(com.wily.introscope.agent.trace.InvocationData,
	 *      com.wily.introscope.agent.trace.cas.ISharedMetricHolder)
	 */
	@Override
	protected IRepository getRepository(final InvocationData invocationData,
			final ISharedMetricHolder sharedMetricHolder) {
		// Null repository, matching the null accumulator: this tracer sets up no metric storage.
		return null;
	}

}
