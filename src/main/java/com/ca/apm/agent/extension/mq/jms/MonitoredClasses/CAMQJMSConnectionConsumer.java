package com.ca.apm.agent.extension.mq.jms.MonitoredClasses;

import com.ca.apm.agent.extension.mq.MonitoredClasses.PlaceHolder;
import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.ca.apm.agent.extension.mq.tracer.TraceProperties;
import com.ca.apm.agent.extension.mq.utils.CAMQUtils;
import com.ca.apm.agent.extension.mq.utils.CAQueueUtils;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.util.ReflectionUtils;
import com.wily.util.feedback.IModuleFeedbackChannel;

/**
 * Resolves host, queue manager and destination names for an IBM MQ JMS connection consumer being
 * traced.
 */
public class CAMQJMSConnectionConsumer extends PlaceHolder {

	private static IModuleFeedbackChannel logger = MQPPLog.getLogger();

	/**
	 * This method captures HOST_NAME of MQ Server. It reads the property with
	 * the XMSC_WMQ_HOST_NAME key. If that is null or empty and the
	 * XMSC_WMQ_CONNECTION_MODE property is "0", it sets the value as
	 * localhost.
	 * 
	 * @param invocationdata
	 * @return hostName.
	 */
	@Override
	public String getHostName(InvocationData invocationdata) {
		/* Get the monitored object. */
		Object mqObject = invocationdata.getInvocationObject();
		/* Initialize Host Name with default value. */
		String hostName = "UnknownHost";

		// Any failure keeps the "UnknownHost" default, so tracing never fails on this path.
		try {
			/*
			 * Get the value for HostName property from XMSC_WMQ_HOST_NAME
			 * property on mqObject.
			 */
			hostName = CAMQUtils.getJMSObjectProperty(mqObject,
					"XMSC_WMQ_HOST_NAME");
			// Host is blank with connection mode "0" (bindings), so the server is local.
			if ((hostName == null || hostName.equals(""))
					&& CAMQUtils.getJMSObjectProperty(mqObject,
							"XMSC_WMQ_CONNECTION_MODE").equals("0")) {
				/* If XMSC_WMQ_HOST_NAME is empty and connection mode is 0,
				 * set host name as localhost.
				 */
				hostName = "localhost";
			}
		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(), "CAMQJMSConnectionConsumer:getHostName:Exception: "
					+ CAMQUtils.getExceptionMessage(e));
			logger.debug(e);
		}
		if (logger.isDebugEnabled(MQPPLog.getModule())) {
			logger.debug(MQPPLog.getModule(), "CAMQJMSConnectionConsumer:getHostName:Host Name: "
					+ hostName);
		}
		return hostName;
	}

	/**
	 * This method captures QueueManager Name from the property with the
	 * XMSC_WMQ_QUEUE_MANAGER key.
	 * @param invocationdata
	 * @return qmName.
	 */
	@Override
	public String getQueueManagerName(InvocationData invocationdata) {
		/* Get the monitored object. */
		Object mqObject = invocationdata.getInvocationObject();
		/* Initialize QueueManager Name with default value. */
		String qmName = "UnknownQueueManager";

		try {
			/*
			 * Get the value for QueueManager name property from
			 * XMSC_WMQ_QUEUE_MANAGER property on mqObject.
			 */
			qmName = CAMQUtils.getJMSObjectProperty(mqObject,
					"XMSC_WMQ_QUEUE_MANAGER");
		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(), "CAMQJMSConnectionConsumer:getQueueManagerName:Exception: "
					+ CAMQUtils.getExceptionMessage(e));		
			logger.debug(e);
		}

		if (logger.isDebugEnabled(MQPPLog.getModule())) {
			logger.debug(MQPPLog.getModule(), "CAMQJMSConnectionConsumer:getQueueManagerName:Queue Manager Name: "
					+ qmName);
		}
		return qmName;
	}

	/**
	 * This method captures the destination name. It reads the destination
	 * field of the delegated JmsConnectionConsumerImpl, checks the class of
	 * the destination to find whether it is a queue or a topic and returns
	 * the name prefixed with "Queues|" or "Topics|".
	 * 
	 * @param invocationdata
	 * @return queueName.
	 */
	@Override
	public String getQueueName(InvocationData invocationdata) {
		boolean isQueue = true;
		boolean isTempQueue = false;
		Object mqObject = invocationdata.getInvocationObject();
		String queueName = "UnknownQueue";
		try {
			// Reads the field by reflection, so a client class without "delegateConConsumer" gives
			// an exception and the name stays "UnknownQueue".
			Object jmsConnectionConsumerObject = ReflectionUtils.getFieldValueOfObject(mqObject.getClass(), mqObject, "delegateConConsumer");
			
			Object jmsDestinationObject = null;
			
			// The destination is read only from this exact class name; subclasses and other
			// consumers leave it null.
			if (jmsConnectionConsumerObject != null && jmsConnectionConsumerObject.getClass().getName().equals("com.ibm.msg.client.jms.internal.JmsConnectionConsumerImpl")) {
				
				/* Get field on class JMSConnectionConsumerImpl. */
				jmsDestinationObject = ReflectionUtils.getFieldValueOfObject(
						jmsConnectionConsumerObject.getClass(),
						jmsConnectionConsumerObject, "destination");
			}
			
			// With no destination found, both flags keep their defaults, so the result is
			// "Queues|UnknownQueue".
			if (jmsDestinationObject != null) {
				/* Check the type of instance of jmsDestinationObject. */
				Class<?> jmsDestinationClass = jmsDestinationObject.getClass();
				String jmsDestinationClassName = jmsDestinationClass.getName();
				
				// Generic destinations may hold a queue or a topic. An empty queue name means the
				// destination is a topic.
				if (jmsDestinationClassName.equals("com.ibm.msg.client.jms.admin.JmsDestinationImpl")
						|| jmsDestinationClassName
							.equals("com.ibm.mq.jms.MQDestination")) {
					// get destination queue
					queueName = CAQueueUtils.getDestinationQueueName(jmsDestinationObject);
					if (queueName == null || queueName.trim().length() == 0) {
						isQueue = false;
						queueName = CAQueueUtils.getDestinationTopicName(jmsDestinationObject);
					}
				} else if (jmsDestinationClassName.equals("com.ibm.mq.jms.MQQueue")) {
					//get destination name
					queueName = CAQueueUtils.getJMSBaseQueueName(jmsDestinationObject);
				} else if (jmsDestinationClassName.equals("com.ibm.mq.jms.MQTopic")) {
					isQueue = false;
					// get topic name
					queueName = CAQueueUtils.getJMSBaseTopicName(jmsDestinationObject);
				} else if (jmsDestinationClassName.equals("com.ibm.mq.jms.MQTemporaryQueue") ||
						jmsDestinationClassName.equals("com.ibm.msg.client.jms.internal.JmsTemporaryQueueImpl")) {
					// The name stays "UnknownQueue" here because it is replaced by the dynamic
					// queues path below.
					isTempQueue = true;
				} else if (jmsDestinationClassName.equals("com.ibm.mq.jms.MQTemporaryTopic") ||
						jmsDestinationClassName.equals("com.ibm.msg.client.jms.internal.JmsTemporaryTopicImpl")) {
					// Temporary topics keep "UnknownQueue" as the name, so the result is
					// "Topics|UnknownQueue".
					isQueue = false;
				}
			}
			// All temporary queues fall under one metric path, so their generated names never each
			// make a new metric.
			if (isQueue && isTempQueue) {
				queueName = "Queues|Dynamic Queues";
			} else if (isQueue) {
				queueName = "Queues|" + queueName;
			} else {
				queueName = "Topics|" + queueName;
			}
		} catch (NullPointerException npe) {
			// A NullPointerException is logged only when queue manager connection tracing is on,
			// so it does not flood the log.
			if (TraceProperties.mqQueueManagerConnection) {
				logger.warn(MQPPLog.getModule(), "CAMQJMSConnectionConsumer:getQueueName:Exception: "
						+ CAMQUtils.getExceptionMessage(npe));
			}
		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(), "CAMQJMSConnectionConsumer:getQueueName:Exception: "
					+ CAMQUtils.getExceptionMessage(e));
			logger.debug(e);
		}
		if (logger.isDebugEnabled(MQPPLog.getModule())) {
			logger.debug(MQPPLog.getModule(),
					"CAMQJMSConnectionConsumer:getQueueName:Queue Name: "
							+ queueName);
		}
		return queueName;
	}
}
