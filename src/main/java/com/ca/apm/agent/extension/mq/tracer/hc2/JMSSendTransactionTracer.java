/*
 * Marks outgoing JMS messages for MQ transaction tracing around a send call, in two phases linked
 * only by what they write onto the message and destination. startTrace works out the message and
 * destination from the argument count and can flag the destination for header writing. It also
 * sets a SYSVIEW feedback marker, and for queues that are neither local, dynamic nor the activity
 * queue it sets the report bit and reply-to queue. finishTrace repeats the argument resolution,
 * clears the marker and records message and correlation IDs for correlation. For local queues it
 * also sends a dummy message through the session of the invoked object, with alias queues replaced
 * by their base queue in both phases.
 */
package com.ca.apm.agent.extension.mq.tracer.hc2;

import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.ca.apm.agent.extension.mq.tracer.MQTransactionTracerConstants;
import com.ca.apm.agent.extension.mq.tracer.MQTransactionTracerUtil;
import com.ca.apm.agent.extension.mq.tracer.TraceProperties;
import com.ca.apm.agent.extension.mq.utils.CAMQUtils;
import com.ca.apm.agent.extension.mq.utils.QueueVO;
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

import java.util.Map;

public class JMSSendTransactionTracer extends ASingleMetricTracerFactory implements MQTransactionTracerConstants {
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
	public JMSSendTransactionTracer(final IAgent agent, final AttributeListing parameters,
			final ProbeIdentification probe, final Object sampleTracedObject) {
		super(agent, parameters, probe, sampleTracedObject);
	}

	/**
	 * @see com.wily.introscope.agent.trace.hc2.ASingleMetricTracerFactory#createDataAccumulator(java.lang.String)
	 */
	protected IDataAccumulator createDataAccumulator(final String baseMetricName) {
		// Null: this tracer's own start and finish do not call the superclass, so no metric is
		// built here.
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

	public void ITracer_startTrace(final int tracerIndex, final InvocationData invocationData) {

		try {
			Object jmsObject = null;
			Object mqMessage = null;
			Object jmsMessage = null;
			Object jmsDestination = null;
			boolean mqCrossProcessFlag = TraceProperties.shouldTraceMQCPT();
			// Stays empty when cross-process tracing is off, and that empty name is what the
			// correlation parameter receives.
			String queueName = "";

			jmsObject = invocationData.getInvocationObject();

			if (logger.isDebugEnabled(kModule)) {
				// A null invocation object would throw here and be caught below, skipping all
				// marking for the call.
				logger.debug(kModule, "Invocation object class name: " + jmsObject.getClass().getName());
			}

			/*
			 * for send(Message), parameter count is 1 for send(Message, DeliveryMode, Priority, TimeToLive), parameter
			 * count is 4 for send(Message, CompletionListener), parameter count is 2 for send(Message, DeliveryMode,
			 * Priority, TimeToLive, CompletionListener), parameter count is 5 for send(Destination, Message),
			 * parameter count is 2 for send(Destination, Message, DeliveryMode, Priority, TimeToLive), parameter count
			 * is 5 for send(Destination, Message, CompletionListener), parameter count is 3 for
			 * send(Destination, Message, DeliveryMode, Priority, TimeToLive, CompletionListener), parameter count is
			 * 6.
			 */

			mqMessage = invocationData.getInvocationParameterAsObject(0);

			int parameterCount = invocationData.getInvocationParameterCount();
			// Counts 1 and 4 carry the message first and no destination, so the destination is
			// taken from the invoked object; counts 2 and 5 carry the destination first and the
			// message second. Any other count, such as 3 or 6, leaves both null for the steps
			// below.
			if ((parameterCount == 1) || (parameterCount == 4)) {
				jmsMessage = invocationData.getInvocationParameterAsObject(0);
				jmsDestination = MQTransactionTracerUtil.getJMSDestinationObject(jmsObject);
			} else if ((parameterCount == 2) || (parameterCount == 5)) {
				jmsMessage = invocationData.getInvocationParameterAsObject(1);
				jmsDestination = invocationData.getInvocationParameterAsObject(0);
			}

			// Mark the destination as metadata write enabled
			if ((TraceProperties.shouldInsertIntoMQHeader())) {
				MQTransactionTracerUtil.setJMSDestinationBooleanProperty(jmsDestination, "mdWriteEnabled", true);
			}

			// Mark the message feedback; it is reset again in finishTrace
			if (TraceProperties.shouldTraceMQSYSVIEW()) {
				int feedback = MQTransactionTracerUtil.getJMSMessageIntProperty(jmsMessage, "JMS_IBM_MQMD_Feedback");
				int msgType = MQTransactionTracerUtil.getJMSMessageIntProperty(jmsMessage, "JMS_IBM_MQMD_MsgType");
				// Set feedback only if the message is not a report message and there is no
				// feedback set already.
				if ((msgType != MESSAGE_TYPE_REPORT) && (feedback == FEEDBACK_NONE)) {
					// Example: a non-report message whose feedback is FEEDBACK_NONE gets
					// SYSVIEW_FEEDBACK_TRACE_PROPAGATE before it is sent; a report message, or one
					// already carrying feedback, is left alone.
					MQTransactionTracerUtil.setJMSMessageIntProperty(jmsMessage, "JMS_IBM_MQMD_Feedback",
							SYSVIEW_FEEDBACK_TRACE_PROPAGATE);
				}
			}

			// Do cross process transaction trace
			if (mqCrossProcessFlag) {
				queueName = MQTransactionTracerUtil.getJMSDestinationName(jmsDestination);
				
				// The queue manager name comes from a property of the invoked object and is used
				// here only for the exclusion check.
				String queueManagerName = CAMQUtils.getJMSObjectProperty(jmsObject, "XMSC_WMQ_QUEUE_MANAGER");
				// Blank or excluded queues get no cross-process marking, but the correlation
				// parameter below is still added.
				if ((queueName != null) && (queueName.trim().length() != 0)
						&& !MQTransactionTracerUtil.shouldExcludeQueue(queueManagerName, queueName)) {

					Map<Object, Object> props = MQTransactionTracerUtil.getJMSPropertiesObject(jmsObject, jmsDestination);
					// Without properties no QueueVO is built and queueStartTrace is not called.
					if (props != null) {
						QueueVO queueVO = MQTransactionTracerUtil.getQueueVO(jmsDestination, null, queueName, props);
						queueStartTrace(queueVO, jmsMessage, jmsDestination);
					}
				}
			}
			// Add custom correlation parameter
			MQTransactionTracerUtil.addCustomMQCorrelationParameter(jmsMessage, invocationData, queueName);

		} catch (Exception e) {
			// Failures are logged, not rethrown, so the application's send goes ahead even when
			// marking stops part way.
			logger.warn(kModule, e.getMessage(), e);
		}

	}

	/**
	 * Decides by resolved queue type what to change on the message before it is sent; only the
	 * final branch changes anything, while local queues are handled later by queueFinishTrace.
	 */
	private void queueStartTrace(final QueueVO queueVO, final Object jmsMessage, final Object jmsDestination) {

		try {
			if (queueVO != null) {
				int qType = queueVO.getQueueType();
				// The definition type is read only for local queues or from an alias's base;
				// otherwise -1 is kept.
				int qDefinitionType = -1;

				if (qType == MQ_Q_TYPE_LOCAL) {
					qDefinitionType = queueVO.getQueueDefinitionType();
				}
				String qName = queueVO.getQueueName();

				// Alias queue: use the base queue
				if (qType == MQ_Q_TYPE_ALIAS) {
					qType = queueVO.getBaseQueueType();
					qDefinitionType = queueVO.getBaseQueueDefinitionType();
					qName = queueVO.getBaseQueueName();
				}

				// Branch order matters: the activity queue name is checked first,
				// case-insensitively, then dynamic queues, then local, and only what is left
				// reaches the report-bit change.
				if ("SYSTEM.ADMIN.ACTIVITY.QUEUE".equalsIgnoreCase(qName)) {
					if (logger.isDebugEnabled(kModule)) {
						logger.debug(kModule, "Q is SYSTEM ADMIN ACTIVITY QUEUE, no JMS transaction trace");
					}

				} else if ((qDefinitionType == MQ_Q_DEF_TYPE_PERMANENT_DYNAMIC)
						|| (qDefinitionType == MQ_Q_DEF_TYPE_TEMPORARY_DYNAMIC)) {
					if (logger.isDebugEnabled(kModule)) {
						logger.debug(kModule, "Q Type is PERMANENT or TEMPORARY DYNAMIC, no JMS transaction trace");
					}

				} else if (qType == MQ_Q_TYPE_LOCAL) {
					if (logger.isDebugEnabled(kModule)) {
						logger.debug(kModule, "Q Type is LOCAL or ALIAS BASE LOCAL, will send dummy message...");
					}

				} else {
					if (logger.isDebugEnabled(kModule)) {
						logger.debug(kModule, "Q Type is REMOTE or Other, will set the activity bit");
					}

					// Example: an alias whose base is a remote queue resolves to the base type,
					// passes all three checks and gets its report bit and reply-to queue set here.
					MQTransactionTracerUtil.setJMSReportbitAndReplyToQueue(jmsMessage, jmsDestination);
				}
			}

		} catch (Exception e) {
			logger.warn(kModule, e.getMessage(), e);
		}

	}

	public void ITracer_finishTrace(final int tracerIndex, final InvocationData invocationData) {

		try {
			Object jmsObject = null;
			Object jmsMessage = null;
			Object jmsDestination = null;
			boolean mqCrossProcessFlag = TraceProperties.shouldTraceMQCPT();
			// Zero unless the overload carries a time-to-live argument.
			long timeToLive = 0;

			jmsObject = invocationData.getInvocationObject();

			/*
			 * for send(Message), parameter count is 1 for send(Message, DeliveryMode, Priority, TimeToLive), parameter
			 * count is 4 for send(Message, CompletionListener), parameter count is 2 for send(Message, DeliveryMode,
			 * Priority, TimeToLive, CompletionListener), parameter count is 5 for send(Destination, Message),
			 * parameter count is 2 for send(Destination, Message, DeliveryMode, Priority, TimeToLive), parameter count
			 * is 5 for send(Destination, Message, CompletionListener), parameter count is 3 for
			 * send(Destination, Message, DeliveryMode, Priority, TimeToLive, CompletionListener), parameter count is
			 * 6.
			 */

			int parameterCount = invocationData.getInvocationParameterCount();
			if ((parameterCount == 1) || (parameterCount == 4)) {
				jmsMessage = invocationData.getInvocationParameterAsObject(0);
				jmsDestination = MQTransactionTracerUtil.getJMSDestinationObject(jmsObject);
				if (parameterCount == 4) {
					// Only counts 4 and 5 supply a TTL, from index 3 for four arguments and index
					// 4 for five; a null argument would throw on unboxing and end this finish
					// through the catch.
					timeToLive = (Long) invocationData.getInvocationParameterAsObject(3);
				}
			} else if ((parameterCount == 2) || (parameterCount == 5)) {
				jmsMessage = invocationData.getInvocationParameterAsObject(1);
				jmsDestination = invocationData.getInvocationParameterAsObject(0);
				if (parameterCount == 5) {
					timeToLive = (Long) invocationData.getInvocationParameterAsObject(4);
				}
			}

			// Reset the feedback marker set in startTrace
			if (TraceProperties.shouldTraceMQSYSVIEW()) {
				// Either SYSVIEW value, whether set by startTrace or already present, goes back to
				// FEEDBACK_NONE; other feedback values stay.
				int feedback = MQTransactionTracerUtil.getJMSMessageIntProperty(jmsMessage, "JMS_IBM_MQMD_Feedback");
				if ((feedback == SYSVIEW_FEEDBACK_TRACE_PROPAGATE) || (feedback == SYSVIEW_FEEDBACK_TRACE)) {
					MQTransactionTracerUtil.setJMSMessageIntProperty(jmsMessage, "JMS_IBM_MQMD_Feedback", FEEDBACK_NONE);
				}
			}

			String queueName = MQTransactionTracerUtil.getJMSDestinationName(jmsDestination);
			String queueManagerName = CAMQUtils.getJMSObjectProperty(jmsObject, "XMSC_WMQ_QUEUE_MANAGER");
			// Blank or excluded queues stop here, so unlike startTrace they also skip correlation.
			if ((queueName == null) || (queueName.trim().length() == 0)
					|| MQTransactionTracerUtil.shouldExcludeQueue(queueManagerName, queueName)) {
				return;
			}

			// Add to correlation map
			String messageID = MQTransactionTracerUtil.getJMSMessageID(jmsMessage);
			String correlationID = MQTransactionTracerUtil.getJMSCorrelationID(jmsMessage);
			MQTransactionTracerUtil.addToCorrelation(getAgent(), messageID, correlationID, invocationData);

			if (mqCrossProcessFlag) {

				Map<Object, Object> props = MQTransactionTracerUtil.getJMSPropertiesObject(jmsObject, jmsDestination);
				if (props != null) {
					QueueVO queueVO = MQTransactionTracerUtil.getQueueVO(jmsDestination, null, queueName, props);
					// The invoked object and TTL are passed so a dummy message can be built and
					// sent through the same session.
					queueFinishTrace(queueVO, jmsMessage, jmsObject, timeToLive);
				}
			}

		} catch (Exception e) {
			logger.warn(kModule, e.getMessage(), e);
		}

	}

	/**
	 * Mirrors queueStartTrace's queue resolution and skip rules but acts only on local queues,
	 * including alias bases that resolve to local; the remaining queues were handled at start.
	 */
	private void queueFinishTrace(final QueueVO queueVO, final Object jmsMessage, final Object jmsObject,
			final long timeToLive) {

		try {
			if (queueVO != null) {
				int qType = queueVO.getQueueType();
				int qDefinitionType = -1;

				if (qType == MQ_Q_TYPE_LOCAL) {
					qDefinitionType = queueVO.getQueueDefinitionType();
				}
				String qName = queueVO.getQueueName();

				// Alias queue: use the base queue
				if (qType == MQ_Q_TYPE_ALIAS) {
					qType = queueVO.getBaseQueueType();
					qDefinitionType = queueVO.getBaseQueueDefinitionType();
					qName = queueVO.getBaseQueueName();
				}
				if ("SYSTEM.ADMIN.ACTIVITY.QUEUE".equalsIgnoreCase(qName)) {
					if (logger.isDebugEnabled(kModule)) {
						logger.debug(kModule, "Q is SYSTEM ADMIN ACTIVITY QUEUE, no JMS transaction trace");
					}

				} else if ((qDefinitionType == MQ_Q_DEF_TYPE_PERMANENT_DYNAMIC)
						|| (qDefinitionType == MQ_Q_DEF_TYPE_TEMPORARY_DYNAMIC)) {
					if (logger.isDebugEnabled(kModule)) {
						logger.debug(kModule, "Q Type is PERMANENT or TEMPORARY DYNAMIC, no JMS transaction trace");
					}

				} else if (qType == MQ_Q_TYPE_LOCAL) {

					// Local type: send a dummy message built from the original message

					Object jmsSessionObject = MQTransactionTracerUtil.getJMSSessionObject(jmsObject);
					// The dummy message is built from the QueueVO, the original message and the
					// session, with the original send's TTL, or 0 when the overload had none.
					Object dummyJMSMessage = MQTransactionTracerUtil.createDummyJMSMessage(queueVO, jmsMessage,
							jmsSessionObject, timeToLive);

					// Sent through the session taken from the invoked object, after the original
					// send has finished.
					MQTransactionTracerUtil.sendDummyMessage(jmsSessionObject, dummyJMSMessage, timeToLive);

					if (logger.isDebugEnabled(kModule)) {
						logger.debug(kModule, "Q Type is LOCAL or ALIAS BASE LOCAL, sent dummy message");
					}
				}
			}

		} catch (Exception e) {
			// Errors while creating or sending the dummy message are logged and do not reach the
			// application.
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
		// Null repository, like the null accumulator, since the trace methods here do not call the
		// superclass.
		return null;
	}

}
