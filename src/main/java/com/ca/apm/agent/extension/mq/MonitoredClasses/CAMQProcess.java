/*
 * Resolves host and queue manager for calls on the monitored object, whose queue manager is held
 * in a parentQmgr field read against the object's superclass rather than its own class. That
 * queue-manager object is fetched by reflection and handed to CAMQUtils for the host and to
 * CAQueueManagerUtils for the name. Each getter starts from an Unknown default that is kept when
 * any step throws.
 */
package com.ca.apm.agent.extension.mq.MonitoredClasses;

import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.ca.apm.agent.extension.mq.utils.CAMQUtils;
import com.ca.apm.agent.extension.mq.utils.CAQueueManagerUtils;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.util.ReflectionUtils;
import com.wily.util.feedback.IModuleFeedbackChannel;

public class CAMQProcess extends PlaceHolder {

	private static IModuleFeedbackChannel logger = MQPPLog.getLogger();

	public String getHostName(InvocationData invocationdata) {

		Object mqObject = invocationdata.getInvocationObject();

		String hostName = "UnknownHost";
		try {

			// The field is read against the parent of the runtime class, so this relies on the
			// monitored object's direct superclass being the one that declares parentQmgr.
			Object mqQueueManagerObject = ReflectionUtils
					.getFieldValueOfObject(mqObject.getClass().getSuperclass(),
							mqObject, "parentQmgr");

			hostName = CAMQUtils.getPropertyMQQueueManager(
					mqQueueManagerObject, "hostname");

		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(),"CAMQProcess:getHostName:Exception: " + e.getMessage());
			logger.debug(e);
		}
		
		if(logger.isDebugEnabled(MQPPLog.getModule()))
			logger.debug(MQPPLog.getModule(),"CAMQProcess:getHostName:Host Name: " + hostName);

		return hostName;
	}

	@Override
	public String getQueueManagerName(InvocationData invocationdata) {

		Object mqObject = invocationdata.getInvocationObject();

		String qmName = "UnknownQueueManager";

		try {
			// Repeats the same parentQmgr lookup as getHostName; nothing is cached between the two
			// calls.
			Object mqQueueManagerObject = ReflectionUtils
					.getFieldValueOfObject(mqObject.getClass().getSuperclass(),
							mqObject, "parentQmgr");
			qmName = CAQueueManagerUtils.getQMName(mqQueueManagerObject);

		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(),"CAMQProcess:getQueueManagerName:Exception: " + e.getMessage());
			logger.debug(e);
		}
		if(logger.isDebugEnabled(MQPPLog.getModule()))
			logger.debug(MQPPLog.getModule(),"CAMQProcess:getQueueManagerName:Queue Manager Name: " + qmName);

		return qmName;
	}

}
