/*
 * Resolves host, queue manager, queue name and destination type for calls on a queue object. Host
 * and queue manager go through the queue-manager object in the mgr field. The queue name and
 * destination type are read from fields declared one and two levels up the class hierarchy. Names
 * that CAQueueUtils classes as dynamic are reported under the single label "Dynamic Queues", and
 * any failure leaves the matching Unknown default.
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

public class CAMQQueue extends PlaceHolder {

	private static IModuleFeedbackChannel logger = MQPPLog.getLogger();

	
	
	public String getHostName(InvocationData invocationdata) {

		Object mqObject = invocationdata.getInvocationObject();

		String hostName = "UnknownHost";
		try {
							
			Object mqQueueManagerObject = null;			
			

			// mgr is read from the runtime class itself, unlike name and destinationType, which
			// are read from ancestors.
			mqQueueManagerObject = ReflectionUtils
					.getFieldValueOfObject(mqObject.getClass(), mqObject,
							"mgr");

			hostName = CAMQUtils.getPropertyMQQueueManager(
					mqQueueManagerObject, "hostname");

		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(),"CAMQQueue:getHostName:Exception: " + e.getMessage());
			logger.debug(e);
		}
		if(logger.isDebugEnabled(MQPPLog.getModule()))
			logger.debug(MQPPLog.getModule(),"CAMQQueue:getHostName:Host Name: " + hostName);

		return hostName;
	}

	@Override
	public String getQueueManagerName(InvocationData invocationdata) {

		Object mqObject = invocationdata.getInvocationObject();

		String qmName = "UnknownQueueManager";

		try {
			Object mqQueueManagerObject = null;

			mqQueueManagerObject = ReflectionUtils
					.getFieldValueOfObject(mqObject.getClass(), mqObject,
							"mgr");
			
			qmName = CAQueueManagerUtils.getQMName(mqQueueManagerObject);

		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(),"CAMQQueue:getQueueManagerName:Exception: " + e.getMessage());
			
		}
		if(logger.isDebugEnabled(MQPPLog.getModule()))
			logger.debug(MQPPLog.getModule(),"CAMQQueue:getQueueManagerName:Queue Manager name: " + qmName);

		return qmName;
	}

	/**
	 * Walks up two superclass levels and reads name only when that grandparent is
	 * com.ibm.mq.MQManagedObject; otherwise queueName stays "UnknownQueue". Each null check stops
	 * the walk early with the default, for example when the parent class is Object, whose
	 * superclass is null.
	 */
	@Override
	public String getQueueName(InvocationData invocationdata) {

		Object mqObject = invocationdata.getInvocationObject();

		String queueName = "UnknownQueue";
		
		try {
			if(mqObject!=null){
				Class<?> mqClass = mqObject.getClass().getSuperclass();
				if(mqClass!=null){
					Class<?> mqSuperClass = mqClass.getSuperclass();
					if(mqSuperClass!=null){				
						// The queue name is held in the "name" field of MQManagedObject
						if (mqSuperClass.getCanonicalName().equals("com.ibm.mq.MQManagedObject")) {
							queueName = (String) ReflectionUtils.getFieldValueOfObject(
								mqObject.getClass().getSuperclass().getSuperclass(), mqObject, "name");
						}
		 
						// Runs whether or not the name was read. A null name skips it, so null is
						// then returned as the queue name.
						if(queueName!=null&&CAQueueUtils.isDynamicQueue(mqObject,queueName))
						{
							queueName = "Dynamic Queues";				
						}
					}
					
				}
				
			}

		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(),"CAMQQueue:getQueueName:Exception: " + e.getMessage());
			logger.debug(e);
		}

		if(logger.isDebugEnabled(MQPPLog.getModule()))
			logger.debug(MQPPLog.getModule(),"CAMQQueue:getQueueName:Queue Name: " + queueName);

		return queueName;
	}

	/**
	 * The int destinationType field on the direct superclass is compared with QueueVO's
	 * predefined-queue and topic constants. Any other value keeps "UnknownDestination", and a null
	 * field makes the unboxing throw, which the catch also turns into the default.
	 */
	@Override
	public String getDestinationType(InvocationData invocationdata) {

		Object mqObject = invocationdata.getInvocationObject();

		String destinationType = "UnknownDestination";
	
		try {
			
			int type = ((Integer) ReflectionUtils.getFieldValueOfObject(mqObject
					.getClass().getSuperclass(), mqObject, "destinationType")).intValue();

			if (type == QueueVO.QUEUETYPE_PREDEFINED) {

				destinationType = "Queues";
			} else if (type == QueueVO.TOPIC_DEF_TYPE) {

				destinationType = "Topics";
			}

		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(),"CAMQQueue:getDestinationType:Exception: " + e.getMessage());
			logger.debug(e);
		}
		
		
		if(logger.isDebugEnabled(MQPPLog.getModule()))
			logger.debug(MQPPLog.getModule(),"CAMQQueue:getDestinationType:Destination Type: " + destinationType);

		return destinationType;

	}

}
