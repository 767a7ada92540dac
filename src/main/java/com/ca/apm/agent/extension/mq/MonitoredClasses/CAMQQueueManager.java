/*
 * Resolves host, queue manager, queue name and destination type for calls made on a queue-manager
 * object itself. Host and name come straight from the invocation object through CAMQUtils and
 * CAQueueManagerUtils. Queue name and destination type are taken from the call's arguments, whose
 * positions are chosen by argument count and by the runtime type of the first argument. Dynamic
 * queue names collapse to "Dynamic Queues", and any exception leaves the Unknown default.
 */
package com.ca.apm.agent.extension.mq.MonitoredClasses;

import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.ca.apm.agent.extension.mq.utils.CAMQUtils;
import com.ca.apm.agent.extension.mq.utils.CAQueueManagerUtils;
import com.ca.apm.agent.extension.mq.utils.CAQueueUtils;
import com.ca.apm.agent.extension.mq.utils.QueueVO;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.util.feedback.IModuleFeedbackChannel;

public class CAMQQueueManager extends PlaceHolder {

	private static IModuleFeedbackChannel logger = MQPPLog.getLogger();
	
	public String getHostName(InvocationData invocationdata) {

		Object mqObject = invocationdata.getInvocationObject();
		String hostName = "UnknownHost";

		try {

			// The invocation object is passed as the queue manager directly, with no field read
			// first.
			hostName = CAMQUtils.getPropertyMQQueueManager(mqObject,
					"hostname");

		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(),"CAMQQueueManager:getHostName:Exception: " + e.getMessage());
			logger.debug(e);
		}
		if(logger.isDebugEnabled(MQPPLog.getModule()))
			logger.debug(MQPPLog.getModule(),"CAMQQueueManager:getHostName:Host Name: " + hostName);

		return hostName;
	}

	@Override
	public String getQueueManagerName(InvocationData invocationdata) {

		Object mqObject = invocationdata.getInvocationObject();

		String qmName = "UnknownQueueManager";

		try {
			qmName = CAQueueManagerUtils.getQMName(mqObject);

		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(),"CAMQQueueManager:getQueueManagerName:Exception: " + e.getMessage());
			logger.debug(e);
		}
		if(logger.isDebugEnabled(MQPPLog.getModule()))
			logger.debug(MQPPLog.getModule(),"CAMQQueueManager:getQueueManagerName:Queue Manager Name: " + qmName);

		return qmName;
	}

	/**
	 * With five or fewer arguments, a String first argument is the name, an Integer first argument
	 * means the name is second, and any other first argument keeps "UnknownQueue". With more than
	 * five, the second argument is taken. Example: ("Q1", 8, ...) yields "Q1", while (1, "T1",
	 * ...) yields "T1". A null first argument throws on getClass and keeps the default.
	 */
	public String getQueueName(InvocationData invocationdata) {

		Object mqObject = invocationdata.getInvocationObject();
		String queueName = "UnknownQueue";

		try {
			// The queue name's position depends on which accessQueue/accessTopic overload was called
			if (invocationdata.getInvocationParameterCount() <= 5) {
				
				if(invocationdata.getInvocationParameterAsObject(0).getClass().getName().equals("java.lang.String")){
					
					queueName = (String) invocationdata
					.getInvocationParameterAsObject(0);
				}
				else if(invocationdata.getInvocationParameterAsObject(0).getClass().getName().equals("java.lang.Integer")){
					
					// If the second argument is not a String, the cast throws before assignment,
					// so queueName keeps its default.
					queueName = (String) invocationdata
							.getInvocationParameterAsObject(1);
				}
				
				
				

			} else if (invocationdata.getInvocationParameterCount() > 5) {

				queueName = (String) invocationdata
						.getInvocationParameterAsObject(1);
			}
			
			// Null or blank names skip the dynamic test and are returned as they are.
			if (queueName != null&&queueName.trim().length()!=0) {

				if (CAQueueUtils.isDynamicQueue(mqObject, queueName)) {

					queueName = "Dynamic Queues";
				}
			}

		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(),"CAMQQueueManager:getQueueManagerName:Exception: " + e.getMessage());
			logger.debug(e);
		}
		if(logger.isDebugEnabled(MQPPLog.getModule()))
			logger.debug(MQPPLog.getModule(),"CAMQQueueManager:getQueueName:Queue Name: " + queueName);

		return queueName;
	}

	/**
	 * Two arguments mean a queue. With three or more, an Integer first argument is matched against
	 * QueueVO's predefined-queue and topic constants, and any other Integer keeps
	 * "UnknownDestination"; a non-Integer first argument means a queue. Fewer than two arguments
	 * leave "UnknownDestination".
	 */
	public String getDestinationType(InvocationData invocationdata) {

		Integer destType = 0;
		String destinationType = "UnknownDestination";
		try {

			if (invocationdata.getInvocationParameterCount() == 2) {

				destinationType = "Queues";

			} else if (invocationdata.getInvocationParameterCount() >= 3) {
				
				if(invocationdata.getInvocationParameterAsObject(0).getClass().getName().equals("java.lang.Integer")){
						
				destType = (Integer) invocationdata
						.getInvocationParameterAsObject(0);
				

				if (destType.intValue() == QueueVO.QUEUETYPE_PREDEFINED) {
					destinationType = "Queues";

				} else if (destType.intValue() == QueueVO.TOPIC_DEF_TYPE) {

					destinationType = "Topics";
				}
				
				
				
				}else{
					
					destinationType = "Queues";
				}
			}

		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(),"CAMQQueueManager:getQueueManagerName:Exception: " + e.getMessage());
			logger.debug(e);
		}
		if(logger.isDebugEnabled(MQPPLog.getModule()))
			logger.info(MQPPLog.getModule(),"CAMQQueueManager:getDestinationType:Destination Type: " + destinationType );

		return destinationType;
	}
}
