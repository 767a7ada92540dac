/*
 * Applies a null-destination gate to a frontend tracer. The first argument's JMSDestination is
 * read by reflection, and only when it is null is the invocation marked, this object registered as
 * its parameter callback and the inherited frontend start run. finishTrace runs the inherited
 * finish only for marked invocations. The callback then copies queue manager, host and destination
 * values found in the invocation data into the trace's parameter map.
 */
package com.ca.apm.agent.extension.mq.tracer.hc2;

import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.ca.apm.agent.extension.mq.tracer.MQTransactionTracerUtil;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.IInvocationDataParameterCallback;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.introscope.agent.trace.hc2.FrontendTracer;
import com.wily.introscope.agent.util.ReflectionUtils;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.properties.AttributeListing;

import java.util.Map;

public class JMSMessageConsumerTracer extends FrontendTracer implements IInvocationDataParameterCallback {

	private IModuleFeedbackChannel logger = MQPPLog.getLogger();

	// Flag to check JMSDestination is set or null
	private static final String MQ_JAVA_JMS_TRACER_ENABLED = "JMSMessageConsumerTracer";

	/** Constructor **/
	public JMSMessageConsumerTracer(final IAgent agent, final AttributeListing parameters,
			final ProbeIdentification probe, final Object sampleTracedObject) {
		super(agent, parameters, probe, sampleTracedObject);
	}

	@Override
	public void ITracer_startTrace(final int tracerIndex, final InvocationData data) {

		try {
			Object message = data.getInvocationParameterAsObject(0);
			if (message == null) {
				return;
			}

			Object dest = null;
			dest = ReflectionUtils.invokeMethodOnObject(data.getInvocationParameterAsObject(0), "getJMSDestination", new Class[0],
					new Object[0]);
			if (dest != null) {
				if (logger.isDebugEnabled(MQPPLog.getModule())) {
					logger.debug(MQPPLog.getModule(), "JMSDestination is set...Core JMSFrontendTracer will be enabled.");
				}
				return;
			}
			if (logger.isDebugEnabled(MQPPLog.getModule())) {
				logger.debug(MQPPLog.getModule(), "JMSDestination is null...MQ Java extension Tracer is enabled.");
			}
			data.put(MQ_JAVA_JMS_TRACER_ENABLED, Boolean.TRUE);
			// Registering this object as the callback is what lets
			// IInvocationDataParameterCallback_addParameters add MQ attributes for this
			// invocation, and it happens only on the traced path.
			data.setParameterCallback(this);
			super.ITracer_startTrace(tracerIndex, data);

		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(),
					new StringBuilder("JMSMessageConsumerTracer:ITracer_startTrace:Exception:").append(e.getMessage())
							.toString());
			logger.debug(e);
		}
	}

	@Override
	public void ITracer_finishTrace(final int tracerIndex, final InvocationData data) {
		Boolean wasStartTraceQualified = (Boolean) data.get(MQ_JAVA_JMS_TRACER_ENABLED);
		if (wasStartTraceQualified != null && wasStartTraceQualified.booleanValue()) {
			super.ITracer_finishTrace(tracerIndex, data);
			return;
		}

		if (logger.isDebugEnabled(MQPPLog.getModule())) {
			logger.debug(MQPPLog.getModule(),
					"Failed to run JMSMessageConsumerTracer.ITracer_finishTrace because the value of the attribute TRACE_ENABLED was found as false ");
		}
	}

	/**
	 * Reads values stored in the invocation data under brace-wrapped keys and copies each non-null
	 * one under its ATTR_ name; an absent key simply adds nothing.
	 */
	public void IInvocationDataParameterCallback_addParameters(final InvocationData data, final Map parameters) {

		String queueManagerName = (String) data.get("{queuemanager}");
		if (queueManagerName != null) {
			parameters.put("ATTR_QueueManager Name", queueManagerName);
		}
		String hostName = (String) data.get("{hostname}");
		if (hostName != null) {
			parameters.put("ATTR_QueueManager Hostname", hostName);
		}
		String destinationType = (String) data.get("{destinationtype}");

		String destinationName = (String) data.get("{destinationname}");
		// The literal is matched exactly as written. For a distribution list the queue names come
		// from the first argument instead, and every occurrence of the queue_// prefix is removed,
		// so a value of queue_//A would be stored as A.
		if("DistributonList".equals(destinationName)) {
			String distributionListQueueNames = MQTransactionTracerUtil.getDestinationQueueName(data.getInvocationParameterAsObject(0));
			if(distributionListQueueNames != null) {
				distributionListQueueNames = distributionListQueueNames.replace("queue_//", "");
				parameters.put("ATTR_DistributionList_Queues", distributionListQueueNames);
			}
		}
		// The Queues test comes first, so a type string containing both words is reported only as
		// a queue; a null name, or a type matching neither word, adds nothing.
		if (destinationType != null && destinationType.contains("Queues") && destinationName != null) {
			parameters.put("ATTR_Queue Name", destinationName);
		} else if (destinationType != null && destinationType.contains("Topics") && destinationName != null) {
			parameters.put("ATTR_Topic Name", destinationName);
		}

	}

}
