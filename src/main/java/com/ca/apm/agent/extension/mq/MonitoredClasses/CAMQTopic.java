/*
 * Supplies MQ topic details for an intercepted call by reading them reflectively from the
 * invocation object. Host name and queue manager name both come from the object that
 * CAMQUtils.getDestinationInfoFromSession returns. Destination type and queue name are read from
 * private fields declared up the object's superclass chain. Each method starts from a placeholder
 * value and, on any exception, logs it and returns that value or whatever was already assigned.
 */
package com.ca.apm.agent.extension.mq.MonitoredClasses;

import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.ca.apm.agent.extension.mq.utils.CAMQUtils;
import com.ca.apm.agent.extension.mq.utils.CAQueueManagerUtils;
import com.ca.apm.agent.extension.mq.utils.CAQueueUtils;
import com.ca.apm.agent.extension.mq.utils.QueueVO;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.util.ReflectionUtils;
import com.wily.util.feedback.IModuleFeedbackChannel;

public class CAMQTopic extends PlaceHolder {

	private static IModuleFeedbackChannel logger = MQPPLog.getLogger();

	@Override
	public String getHostName(InvocationData invocationdata) {
		Object mqObject = invocationdata.getInvocationObject();
		String hostName = "UnknownHost";
		try {
			Object mqQueueManagerObject = null;
			// A null result skips the property read and leaves "UnknownHost".
			mqQueueManagerObject = CAMQUtils.getDestinationInfoFromSession(mqObject);
			hostName = (mqQueueManagerObject != null) ? CAMQUtils.getPropertyMQQueueManager(mqQueueManagerObject, "hostname") : "UnknownHost";

		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(), "CAMQQueue:getHostName:Exception: " + e.getMessage());
			logger.debug(e);
		}

		if (logger.isDebugEnabled(MQPPLog.getModule())) {
			logger.debug(MQPPLog.getModule(), "CAMQQueue:getHostName:Host Name: " + hostName);
		}
		return hostName;
	}

	@Override
	public String getDestinationType(InvocationData invocationdata) {
		Object mqObject = invocationdata.getInvocationObject();
		String destinationType = "UnknownDestination";
		try {
			
			// The field is looked up on the superclass because that is the class passed to
			// getFieldValueOfObject. A null field value fails when unboxed to int; the catch then
			// keeps "UnknownDestination", which is also the result for any type other than the two
			// compared below.
			int type = (Integer) ReflectionUtils.getFieldValueOfObject(mqObject.getClass().getSuperclass(),mqObject,"destinationType");
			
			if (type == QueueVO.QUEUETYPE_PREDEFINED) {
				destinationType = "Queues";
			} else if (type == QueueVO.TOPIC_DEF_TYPE) {
				destinationType = "Topics";
			}
		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(), "CAMQTopic:getDestinationType:Exception: " + e.getMessage());
			logger.debug(e);
		}

		if (logger.isDebugEnabled(MQPPLog.getModule())) {
			logger.info(MQPPLog.getModule(), "CAMQTopic:getDestinationType:Destination Type: " + destinationType);
		}
		return destinationType;
	}

	@Override
	public String getQueueManagerName(InvocationData invocationdata) {
		Object mqObject = invocationdata.getInvocationObject();
		String qmName = "UnknownQueueManager";

		try {
			Object mqQueueManagerObject = null;
			mqQueueManagerObject = CAMQUtils.getDestinationInfoFromSession(mqObject);
			// As with the host name, a missing destination object gives "UnknownQueueManager"
			// without calling getQMName.
			qmName = (mqQueueManagerObject != null) ? CAQueueManagerUtils.getQMName(mqQueueManagerObject) : "UnknownQueueManager";
			
		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(), "CAMQTopic:getQueueManagerName:Exception: " + e.getMessage());
			logger.debug(MQPPLog.getModule(),"CAMQTopic:getQueueManagerName:Exception: ", e);
		}

		if (logger.isDebugEnabled(MQPPLog.getModule())) {
			logger.debug(MQPPLog.getModule(), "CAMQTopic:getQueueManagerName:Queue Manager name: " + qmName);
		}
		return qmName;

	}

	@Override
	public String getQueueName(InvocationData invocationdata) {
		Object mqObject = invocationdata.getInvocationObject();
		String queueName = "UnknownQueue";

		try {
			// The name is read only when the direct superclass is MQDestination, and then from the
			// class above it. For example, an object whose class extends MQDestination has "name"
			// read from MQDestination's own superclass; any other hierarchy keeps "UnknownQueue".
			if (mqObject.getClass().getSuperclass().getCanonicalName().equals("com.ibm.mq.MQDestination")) {
				queueName = (String) ReflectionUtils.getFieldValueOfObject(mqObject.getClass().getSuperclass().getSuperclass(), mqObject, "name");
			}

			// The null check covers a "name" field that holds null. Every name that isDynamicQueue
			// accepts is reported under the single label "Dynamic Queues".
			if (queueName != null && CAQueueUtils.isDynamicQueue(mqObject, queueName)) {
				queueName = "Dynamic Queues";
			}

		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(), "CAMQTopic:getQueueName:Exception: " + e.getMessage());
			logger.debug(e);
		}

		if (logger.isDebugEnabled(MQPPLog.getModule())) {
			logger.debug(MQPPLog.getModule(), "CAMQTopic:getQueueName:Queue Name: " + queueName);
		}
		return queueName;
	}	

}
