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

/**
 * Traces an MQ get. When the call finishes, the MQSYSVIEW feedback codes of the message are
 * cleared if MQSYSVIEW tracing is on, and unless the reason code is 2033 the message ID and
 * correlation ID of the received message are added to the correlation.
 */
public class MQGetTransactionTracer extends ASingleMetricTracerFactory
		implements MQTransactionTracerConstants {

	private IModuleFeedbackChannel logger = MQPPLog.getLogger();
	public static final Module kModule = new Module(
			"MQGetTransactionTracer");
	
	public MQGetTransactionTracer(IAgent agent, AttributeListing attributes,
			ProbeIdentification identification, Object firstTimeGenerationParameters) {
		super(agent, attributes, identification, firstTimeGenerationParameters);
	}

	/**
	 * No data accumulator is used by this tracer.
	 *
	 * @param metricType
	 *            the Metric type.
	 * @return always null.
	 */
	@Override
	protected IDataAccumulator createDataAccumulator(String metricType) {
		// Returning null here and in getRepository means the tracer has no accumulator and no
		// repository of its own.
		return null;
	}

	/**
	 * No repository is used by this tracer.
	 *
	 * @param invocationData
	 *            the Invocation information.
	 * @param sharedMetricHolder
	 *            the Feature holder.
	 * @return always null.
	 */

	@Override
	protected IRepository getRepository(InvocationData invocationData,
			ISharedMetricHolder sharedMetricHolder) {
		return null;
	}

	/**
	 * Only logs the start of the trace.
	 * 
	 * @param tracerIndex
	 *            - the index of this Tracer
	 * @param invocationData
	 *            - the invocation information
	 */

	@Override
	public void ITracer_startTrace(int tracerIndex, InvocationData invocationData) {

		if (logger.isDebugEnabled(kModule)) {
			logger.debug(kModule, "Inside ITracer_startTrace");
		}

	}

	/**
	 * Clears the MQSYSVIEW feedback codes and adds the received message to the correlation.
	 * 
	 * @param tracerIndex
	 *            - the index of this Tracer
	 * @param invocationData
	 *            - the invocation information
	 */
	@Override
	public void ITracer_finishTrace(int tracerIndex, InvocationData invocationData) {

		if (logger.isDebugEnabled(kModule)) {
			logger.debug(kModule, "Inside ITracer_finishTrace");
		}
		try {
			// The message is the first parameter of the get call.
			boolean initialize = true;
			// The message is read once here and reused both for the feedback reset and for the
			// message and correlation IDs.
			Object methodParameter = invocationData.getInvocationParameterAsObject(0);
			
			// Reset the MQSYSVIEW feedback codes on the message.
			if (TraceProperties.shouldTraceMQSYSVIEW()) {
				int feedBack = MQTransactionTracerUtil.getMQMessageFeedback(methodParameter);
				// Only these two feedback values are reset to 0; any other feedback on the message
				// is left unchanged.
				if ((feedBack == SYSVIEW_FEEDBACK_TRACE_PROPAGATE) || (feedBack == SYSVIEW_FEEDBACK_TRACE)) {
					MQTransactionTracerUtil.setMQMessageFeedback(methodParameter, FEEDBACK_NONE);
				}
			}
			// initialize is always true, so this block runs on every finish unless an earlier call
			// throws.
			if (initialize == true){
				Object objectThis = invocationData.getInvocationObject();
				String strQueueName = MQTransactionTracerUtil.getQueueName(objectThis);
				int reasoncode = MQTransactionTracerUtil.getMQReasonCode(objectThis);
				// With reason code 2033 nothing is added to the correlation; for every other code,
				// the message ID, correlation ID and queue name are read from the message.
				if(reasoncode != NO_MSG_AVAILABLE){
					String strMessageID = MQTransactionTracerUtil.getMQMessageID(methodParameter);
					String strCorrelationID = MQTransactionTracerUtil.getMQCorrelationID(methodParameter);
					// The custom queue parameter is added before addToCorrelation is called.
					MQTransactionTracerUtil.addCustomMQCorrelationParameter(methodParameter, invocationData, strQueueName);
					MQTransactionTracerUtil.addToCorrelation(getAgent(), strMessageID, strCorrelationID, invocationData);
				}
			}
		} catch (Exception e) {
			// Any exception is only logged, so a failure here never reaches the traced get call.
			logger.warn(kModule, e.getMessage(),e);
		}

	}

	/**
	 * Does nothing.
	 * 
	 * @param tracerIndex
	 *            the tracer index
	 * @param stackElement
	 *            the stack element
	 * @param metricHolder
	 *            the metric holder
	 */
	@Override
	protected void doOnStartTrace(int tracerIndex, IStackElement stackElement,
			ISingleMetricHolder metricHolder) {

	}

	/**
	 * Does nothing.
	 * 
	 * @param tracerIndex
	 *            the tracer index
	 * @param stackElement
	 *            the stack element
	 * @param metricHolder
	 *            the metric holder
	 */
	@Override
	protected void doOnEndTrace(int tracerIndex, IStackElement stackElement,
			ISingleMetricHolder metricHolder) {

	}
}
