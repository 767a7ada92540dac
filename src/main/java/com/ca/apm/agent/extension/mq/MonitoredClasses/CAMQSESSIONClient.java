/*
 * Resolves host and queue manager for calls on the monitored object by the same route as
 * CAMQSESSION, but reads mqManCon from the field declared on the object's direct superclass. From
 * that object, the host comes from CAMQUtils and the name from its qmgrName field, with
 * CAQueueManagerUtils as the fallback for a null or blank name. Failures are logged and the
 * Unknown defaults are returned.
 */
package com.ca.apm.agent.extension.mq.MonitoredClasses;

import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.ca.apm.agent.extension.mq.utils.CAMQUtils;
import com.ca.apm.agent.extension.mq.utils.CAQueueManagerUtils;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.util.ReflectionUtils;
import com.wily.util.feedback.IModuleFeedbackChannel;

public class CAMQSESSIONClient extends PlaceHolder {

	
	private static IModuleFeedbackChannel logger = MQPPLog.getLogger();
	
	
	public String getHostName(InvocationData invocationdata) {

		Object mqObject = invocationdata.getInvocationObject();

		String hostName = "UnknownHost";
		try {
			
				// Reading against getSuperclass() means the monitored object's direct parent must
				// declare mqManCon; getQueueManagerName repeats the same lookup.
				Object mqManConObject = ReflectionUtils.getFieldValueOfObject(mqObject.getClass().getSuperclass(),
							mqObject, "mqManCon");

				hostName = CAMQUtils.getPropertyMQManagedConnection(
						mqManConObject, "hostname");
			
			

		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(),"CAMQSESSIONClient:getHostName:Exception: " + e.getMessage());
			logger.debug(e);
		}
		
		
		if(logger.isDebugEnabled(MQPPLog.getModule()))
			logger.debug(MQPPLog.getModule(),"CAMQSESSIONClient:getHostName:Host Name: " + hostName);

		return hostName;
	}

	public String getQueueManagerName(InvocationData invocationdata) {

		Object mqObject = invocationdata.getInvocationObject();

		String qmName = "UnknownQueueManager";

		try {
			
				Object mqManConObject = ReflectionUtils.getFieldValueOfObject(
						mqObject.getClass().getSuperclass(), mqObject,
						"mqManCon");

				// A non-String qmgrName makes the cast throw, and the catch keeps
				// "UnknownQueueManager".
				if (mqManConObject != null) {
					qmName = (String) ReflectionUtils.getFieldValueOfObject(
							mqManConObject.getClass(), mqManConObject,
							"qmgrName");

				}
				// A null mqManCon leaves the non-blank default and skips this fallback; a null or
				// blank qmgrName on a present object triggers it.
				if (qmName == null || (qmName = qmName.trim()).length() == 0) {

					qmName = CAQueueManagerUtils
							.getQueueManagerDetailFromMQManConnJ11(mqManConObject);
				}			
						

		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(),"CAMQSESSIONClient:getQueueManagerName:Exception: " + e.getMessage());
			logger.debug(e);
		}
		if(logger.isDebugEnabled(MQPPLog.getModule()))
			logger.debug(MQPPLog.getModule(),"CAMQSESSIONClient:getQueueManagerName:Queue Manager Name: " + qmName);

		return qmName;
	}

}
