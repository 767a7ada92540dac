package com.ca.apm.agent.extension.mq.jms.MonitoredClasses;

import com.ca.apm.agent.extension.mq.MonitoredClasses.PlaceHolder;
import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.ca.apm.agent.extension.mq.tracer.MQTransactionTracerUtil;
import com.ca.apm.agent.extension.mq.utils.CAMQUtils;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.util.feedback.IModuleFeedbackChannel;

/**
 * Resolves MQ names for a message listener from the message passed as its first argument.
 */
public class CAMQJMSFacadeMessageListener extends PlaceHolder {

	private static IModuleFeedbackChannel logger = MQPPLog.getLogger();

	/**
	 * This method captures HOST_NAME of MQ Server from the property with the
	 * XMSC_WMQ_HOST_NAME key on the session of the message.
	 * 
	 * @param invocationdata
	 * @return hostName.
	 */
	@Override
	public String getHostName(InvocationData invocationdata) {
		Object sessionObject = null; 
		String hostName = "UnknownHost"; 
		try {
			// Parameter 0 is the delivered message, and its session carries the connection
			// properties.
			Object messageObject = invocationdata.getInvocationParameterAsObject(0); 
			
			if (messageObject != null) {
				sessionObject = CAMQUtils.getMessageSessionObject(messageObject);
			}
			
			if (sessionObject != null) {
				/*
				 * Get the value for HostName property from XMSC_WMQ_HOST_NAME
				 * property on sessionObject.
				 */
				hostName = CAMQUtils.getJMSObjectProperty(sessionObject,
						"XMSC_WMQ_HOST_NAME");
			}
		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(),
					"CAMQJMSFacadeMessageListener:getHostName:Exception: "
							+ CAMQUtils.getExceptionMessage(e));
			logger.debug(e);
		}
		if (logger.isDebugEnabled(MQPPLog.getModule())) {
			logger.debug(MQPPLog.getModule(),
					"CAMQJMSFacadeMessageListener:getHostName:Host Name: "
							+ hostName);
		}
		return hostName;
	}

	/**
	 * This method captures QueueManager Name from the property with the
	 * XMSC_WMQ_QUEUE_MANAGER key on the session of the message.
	 * 
	 * @param invocationdata
	 * @return qmName.
	 */
	@Override
	public String getQueueManagerName(InvocationData invocationdata) {
		Object sessionObject = null; 
		String qmName = "UnknownQueueManager";
		try {
			Object messageObject = invocationdata.getInvocationParameterAsObject(0); 
			
			if (messageObject != null) {
				sessionObject = CAMQUtils.getMessageSessionObject(messageObject);
			}
			
			if (sessionObject != null) {
				/*
				 * Get the value for QueueManager name property from
				 * XMSC_WMQ_QUEUE_MANAGER property on sessionObject.
				 */
				qmName = CAMQUtils.getJMSObjectProperty(sessionObject,
						"XMSC_WMQ_QUEUE_MANAGER");
			}
		} catch (Exception e) {
			logger.warn(
					MQPPLog.getModule(),
					"CAMQJMSFacadeMessageListener:getQueueManagerName:Exception: "
							+ CAMQUtils.getExceptionMessage(e));
			logger.debug(e);
		}
		if (logger.isDebugEnabled(MQPPLog.getModule())) {
			logger.debug(MQPPLog.getModule(),
					"CAMQJMSFacadeMessageListener:getQueueManagerName:Queue Manager Name: "
							+ qmName);
		}
		return qmName;
	}

	/**
	 * This method captures the destination name of the message. The
	 * "queue_//" prefix is removed and a name holding several destinations is
	 * reported as a distribution list.
	 * 
	 * @param invocationdata
	 * @return queueName.
	 */
	@Override
	public String getQueueName(InvocationData invocationdata) {
		String queueName = "UnknownQueue";

		try {
			Object messageObject = invocationdata
					.getInvocationParameterAsObject(0);
			// This call is not guarded against a null message. Any exception it throws is caught
			// below, and the name stays "UnknownQueue".
			Object sessionObject = CAMQUtils.getMessageSessionObject(messageObject);
			if (sessionObject != null) {
				queueName = MQTransactionTracerUtil
						.getDestinationQueueName(messageObject);
				if (queueName != null) {
					// Strips the URI style prefix, so "queue_//QM1/Q1" becomes "QM1/Q1".
					if (queueName.contains("queue_//")) {
						queueName = queueName.replace(
								"queue_//", "");
					}
					// A comma means several destinations, so they are reported as one name instead
					// of as a joined string.
					if (queueName.contains(",")) {
						queueName = "DistributonList";
					}
				}
			}
		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(), "CAMQJMSFacadeMessageListener:getQueueName:Exception: "
					+ CAMQUtils.getExceptionMessage(e));
			logger.debug(e);
		}

		if (logger.isDebugEnabled(MQPPLog.getModule())) {
			logger.debug(MQPPLog.getModule(),
					"CAMQJMSFacadeMessageListener:getQueueName:Queue Name: "
							+ queueName);
		}
		return queueName;
	}

	/**
	 * This method determines whether the destination of the message is a
	 * queue or a topic.
	 * 
	 * @param invocationdata
	 * @return destinationType.
	 */
	@Override
	public String getDestinationType(InvocationData invocationdata) {
		Object messageObject = invocationdata
				.getInvocationParameterAsObject(0);
		String destinationName = MQTransactionTracerUtil
				.getDestinationQueueName(messageObject);
		String destinationType = "UnknownDestination";
		// Matches on a substring of the destination URI, so "queue" is tested before "topic". A
		// name that holds both is reported as a queue.
		if (destinationName != null && destinationName.contains("queue")) {
			destinationType = "Queues";
		} else if (destinationName != null
				&& destinationName.contains("topic")) {
			destinationType = "Topics";
		}

		if (logger.isDebugEnabled(MQPPLog.getModule())) {
			logger.debug(MQPPLog.getModule(),
					"CAMQJMSFacadeMessageListener:getDestinationType:Destination Type: "
							+ destinationType);
		}
		return destinationType;
	}
}
