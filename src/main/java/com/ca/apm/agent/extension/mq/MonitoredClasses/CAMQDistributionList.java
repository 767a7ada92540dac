/*
 * Supplies the host, queue manager, destination type and queue name reported for calls on a
 * distribution-list object. Host and queue manager are reached through the queue-manager object
 * held in the invocation object's mgr field, which is then handed to CAMQUtils and
 * CAQueueManagerUtils. Destination type and queue name are fixed labels, so every distribution
 * list reports under one queue entry. Any exception while resolving is logged at warn with the
 * stack at debug, and the Unknown default is returned instead.
 */
package com.ca.apm.agent.extension.mq.MonitoredClasses;

import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.ca.apm.agent.extension.mq.utils.CAMQUtils;
import com.ca.apm.agent.extension.mq.utils.CAQueueManagerUtils;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.util.ReflectionUtils;
import com.wily.util.feedback.IModuleFeedbackChannel;

public class CAMQDistributionList extends PlaceHolder {

	
	/**
	 * One logger shared by the class; every method logs the value it resolved only when debug is
	 * enabled for the MQ module.
	 */
	private static IModuleFeedbackChannel logger = MQPPLog.getLogger();

    



	/**
	 * Returns "UnknownHost" if the invocation object is null, because getClass then throws inside
	 * the try, or if the reflective read or the property lookup throws.
	 */
	public String getHostName(InvocationData invocationdata) {

		Object mqObject = invocationdata.getInvocationObject();
		String hostName = "UnknownHost";
		try {
			
				Object mqQueueManagerObject = ReflectionUtils
				.getFieldValueOfObject(mqObject.getClass(), mqObject, "mgr");
				hostName = CAMQUtils.getPropertyMQQueueManager(mqQueueManagerObject, "hostname");
			
		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(),"CAMQDistributionList:getHostName:Exception: " + e.getMessage());
			logger.debug(e);
		}

		if(logger.isDebugEnabled(MQPPLog.getModule()))
			logger.debug(MQPPLog.getModule(),"CAMQDistributionList:getHostName:Host Name: " + hostName);

		return hostName;
	}

	/**
	 * Uses the same mgr field as getHostName, so a failure at either step leaves
	 * "UnknownQueueManager".
	 */
	@Override
	public String getQueueManagerName(InvocationData invocationdata) {

		Object mqObject = invocationdata.getInvocationObject();

		String qmName = "UnknownQueueManager";

		try {
			Object mqQueueManagerObject = ReflectionUtils
			.getFieldValueOfObject(mqObject.getClass(), mqObject, "mgr");
			qmName = CAQueueManagerUtils.getQMName(mqQueueManagerObject);
			
			
		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(),"CAMQDistributionList:getQueueManagerName:Exception: " + e.getMessage());
			
			logger.debug(e);
		}
		if(logger.isDebugEnabled(MQPPLog.getModule()))
			logger.debug(MQPPLog.getModule(),"CAMQDistributionList:getQueueManagerName:Queue Manager Name: " + qmName);

		return qmName;
	}



	/**
	 * Constant label with no reflection, so this ignores the invocation and cannot reach an
	 * exception path.
	 */
	public String getDestinationType(InvocationData invocationdata) {

		String destinationType = "Queues";
		if(logger.isDebugEnabled(MQPPLog.getModule()))
			logger.debug(MQPPLog.getModule(),"CAMQDistributionList:getDestinationType:Destination Type: " + destinationType);

		return destinationType;
	}

	

	/**
	 * Every distribution list is reported under this single name rather than under the queues it
	 * targets.
	 */
	public String getQueueName(InvocationData invocationdata) {

		String queueName = "DistributionList";
		if(logger.isDebugEnabled(MQPPLog.getModule()))
			logger.debug(MQPPLog.getModule(),"CAMQDistributionList:getQueueName:Queue Name: " +queueName );

		return queueName;
	}

}
