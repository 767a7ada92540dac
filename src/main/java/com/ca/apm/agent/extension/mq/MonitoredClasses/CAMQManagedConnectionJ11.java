/*
 * Resolves host and queue manager for calls on a managed-connection object, reading directly from
 * the invocation object rather than from a held queue-manager reference. The host comes from
 * CAMQUtils.getPropertyMQManagedConnection. The queue manager name comes from the object's own
 * qmgrName field, with a second lookup through CAQueueManagerUtils when that field is unset.
 * Failures are logged and the Unknown defaults are returned.
 */
package com.ca.apm.agent.extension.mq.MonitoredClasses;

import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.ca.apm.agent.extension.mq.utils.CAMQUtils;
import com.ca.apm.agent.extension.mq.utils.CAQueueManagerUtils;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.util.ReflectionUtils;
import com.wily.util.feedback.IModuleFeedbackChannel;

public class CAMQManagedConnectionJ11 extends PlaceHolder {

	
	
	private static IModuleFeedbackChannel logger = MQPPLog.getLogger();

	
	
	public String getHostName(InvocationData invocationdata) {

		Object mqObject = invocationdata.getInvocationObject();

		String hostName = "UnknownHost";
		try {
			// The whole invocation object is passed, so a null object reaches the utility as null.
			hostName = CAMQUtils.getPropertyMQManagedConnection(mqObject, "hostname");

		} catch (Exception e) {
			

			logger.warn(MQPPLog.getModule(),"CAMQManagedConnectionJ11:getHostName:Exception: " + e.getMessage());
			logger.debug(e);
		}
		if(logger.isDebugEnabled(MQPPLog.getModule()))
			logger.debug(MQPPLog.getModule(),"CAMQManagedConnectionJ11:getHostName:Host Name: " + hostName);

		return hostName;
	}

	@Override
	public String getQueueManagerName(InvocationData invocationdata) {

		Object mqObject = invocationdata.getInvocationObject();

		String qmName = "UnknownQueueManager";
		
		try {		
			
			// The trim result is written back into qmName, so a padded value such as " QM1 " is
			// returned as "QM1". A non-String field value makes the cast throw, and the catch then
			// keeps "UnknownQueueManager".
			qmName = (String) ReflectionUtils
			.getFieldValueOfObject(mqObject.getClass(), mqObject, "qmgrName");
			// Fall back to the connection details when the field is not set
			if(qmName==null||(qmName=qmName.trim()).length()==0){
			qmName = CAQueueManagerUtils.getQueueManagerDetailFromMQManConnJ11(mqObject);
			}
			
		} catch (Exception e) {
				logger.warn(MQPPLog.getModule(),"CAMQManagedConnectionJ11:getQueueManagerName:Exception: " + e.getMessage());
			
			logger.debug(e);
		}
		if(logger.isDebugEnabled(MQPPLog.getModule()))
			logger.debug(MQPPLog.getModule(),"CAMQManagedConnectionJ11:getQueueManagerName:Queue Manager Name: " + qmName);

		return qmName;
	}

}
