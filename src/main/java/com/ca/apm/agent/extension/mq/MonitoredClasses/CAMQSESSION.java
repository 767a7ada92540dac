/*
 * Resolves host and queue manager for calls on a session object by first reading its mqManCon
 * field and then working from that object. The host comes from
 * CAMQUtils.getPropertyMQManagedConnection. The queue manager name is that object's qmgrName
 * field, with CAQueueManagerUtils as the fallback when the field is null or blank. Errors are
 * logged and replaced by the Unknown defaults.
 */
package com.ca.apm.agent.extension.mq.MonitoredClasses;

import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.ca.apm.agent.extension.mq.utils.CAMQUtils;
import com.ca.apm.agent.extension.mq.utils.CAQueueManagerUtils;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.util.ReflectionUtils;
import com.wily.util.feedback.IModuleFeedbackChannel;

public class CAMQSESSION extends PlaceHolder {

	private static IModuleFeedbackChannel logger = MQPPLog.getLogger();
	

	public String getHostName(InvocationData invocationdata) {

		Object mqObject = invocationdata.getInvocationObject();

		String hostName = "UnknownHost";
		try {
			Object mqManConObject = null;

			// mqManCon is read against the runtime class of the invocation object.
			mqManConObject = ReflectionUtils
					.getFieldValueOfObject(mqObject.getClass(), mqObject,
							"mqManCon");

			hostName = CAMQUtils.getPropertyMQManagedConnection(
					mqManConObject, "hostname");

		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(),"CAMQSESSION:getHostName:Exception: " + e.getMessage());
			logger.debug(e);
		}
		if(logger.isDebugEnabled(MQPPLog.getModule()))
			logger.debug(MQPPLog.getModule(),"CAMQSESSION:getHostName:Host Name: " + hostName);

		return hostName;
	}

	public String getQueueManagerName(InvocationData invocationdata) {

		Object mqObject = invocationdata.getInvocationObject();

		String qmName = "UnknownQueueManager";

		try {
			Object mqManConObject = null;

			mqManConObject = ReflectionUtils
					.getFieldValueOfObject(mqObject.getClass(), mqObject,
							"mqManCon");
			// When mqManCon is null the name stays "UnknownQueueManager", which is not blank, so
			// the fallback below is skipped. Only a present connection with a null or blank
			// qmgrName, such as "  ", is sent to getQueueManagerDetailFromMQManConnJ11. A padded
			// value like " QM1 " is trimmed in place and returned as "QM1".
			if (mqManConObject != null) {
				qmName = (String) ReflectionUtils.getFieldValueOfObject(
						mqManConObject.getClass(), mqManConObject, "qmgrName");
			}
			if (qmName == null || (qmName = qmName.trim()).length() == 0) {

				qmName = CAQueueManagerUtils
						.getQueueManagerDetailFromMQManConnJ11(mqManConObject);
			}

		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(),"CAMQSESSION:getQueueManagerName:Exception: " + e.getMessage());
			logger.debug(e);
		}
		if(logger.isDebugEnabled(MQPPLog.getModule()))
			logger.debug(MQPPLog.getModule(),"CAMQSESSION:getQueueManagerName:Queue Manager Name: " + qmName);

		return qmName;
	}

}
