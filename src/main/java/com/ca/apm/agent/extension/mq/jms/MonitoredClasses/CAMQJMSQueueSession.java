/*
 * Resolves the host, queue manager and queue names for an intercepted JMS queue session by reading
 * properties and destinations off the invocation's target object through CAMQUtils and
 * CAQueueUtils helpers. Each method works alone on InvocationData.getInvocationObject() and starts
 * from an "Unknown…" placeholder. On any exception a method logs a warning and the stack trace at
 * debug level, then returns whatever value it held at that point. The only shared state is the
 * static feedback logger, and no call order is required.
 */
package com.ca.apm.agent.extension.mq.jms.MonitoredClasses;

import com.ca.apm.agent.extension.mq.MonitoredClasses.PlaceHolder;
import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.ca.apm.agent.extension.mq.utils.CAMQUtils;
import com.ca.apm.agent.extension.mq.utils.CAQueueUtils;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.util.feedback.IModuleFeedbackChannel;

public class CAMQJMSQueueSession extends PlaceHolder
{
	private static IModuleFeedbackChannel logger = MQPPLog.getLogger();
	
	public String getHostName(final InvocationData invocationdata) 
	{
		Object mqObject = invocationdata.getInvocationObject();
		String hostName = "UnknownHost";
		
		try
		{
			hostName = CAMQUtils.getJMSObjectProperty(mqObject, "XMSC_WMQ_HOST_NAME");
			// An empty or missing host name is treated as local only when the connection mode
			// property reads "0". For example, host "" with mode "0" gives "localhost", while host
			// "" with mode "1" keeps and returns the empty string.
			if((hostName==null || hostName.equals(""))&&
				CAMQUtils.getJMSObjectProperty(mqObject, "XMSC_WMQ_CONNECTION_MODE").equals("0"))
			{
				hostName = "localhost";
			}
		}
		catch(Exception e)
		{
			logger.warn(MQPPLog.getModule(),"CAMQJMSQueueSession:getHostName:Exception:"+CAMQUtils.getExceptionMessage(e));
			logger.debug(e);
		}
		
		if(logger.isDebugEnabled(MQPPLog.getModule()))logger.debug(MQPPLog.getModule(),"CAMQJMSQueueSession:getHostName:Host Name: "+hostName);
		
		return hostName;
	}

	public String getQueueManagerName(final InvocationData invocationdata) 
	{
		Object mqObject = invocationdata.getInvocationObject();
		// The placeholder survives only if the property read throws; a value returned by the
		// helper, even null, replaces it.
		String qmName = "UnknownQueueManager";
		
		try
		{
			qmName = CAMQUtils.getJMSObjectProperty(mqObject, "XMSC_WMQ_QUEUE_MANAGER");
		}
		catch(Exception e)
		{
			logger.warn(MQPPLog.getModule(),"CAMQJMSQueueSession:getQueueManagerName:Exception: "+CAMQUtils.getExceptionMessage(e));
			logger.debug(e);
		}
		
		if(logger.isDebugEnabled(MQPPLog.getModule()))logger.debug(MQPPLog.getModule(),"CAMQJMSQueueSession:getQueueManagerName:Queue Manager Name: "+qmName);
		
		return qmName;
	}

	public String getQueueName(final InvocationData invocationdata) 
	{
		Object mqObject = invocationdata.getInvocationObject();
		String queueName = "UnknownQueue";
		
		try
		{
			// A non-null listener destination is resolved by its runtime class name. Without one,
			// the name comes from CAQueueUtils.getActivationSpecDestinationQueueName applied to
			// the session object itself.
			Object listenerDestination = CAMQUtils.getMQJMSListenerDestination(mqObject);
			if(listenerDestination!=null)
			{
				Class listenerDestinationClass = listenerDestination.getClass();
				String listenerDestinationClassName = listenerDestinationClass.getName();
				// Both generic destination classes share one name lookup, while MQQueue uses the
				// base queue name. A destination of any other class leaves "UnknownQueue" in
				// place.
				if(listenerDestinationClassName.equals("com.ibm.msg.client.jms.admin.JmsDestinationImpl") || 
							listenerDestinationClassName.equals("com.ibm.mq.jms.MQDestination"))
				{
					queueName = CAQueueUtils.getDestinationQueueName(listenerDestination);
				}
				else if(listenerDestinationClassName.equals("com.ibm.mq.jms.MQQueue"))
				{
					queueName = CAQueueUtils.getJMSBaseQueueName(listenerDestination);
				}	
			}
			else
			{
				queueName = CAQueueUtils.getActivationSpecDestinationQueueName(mqObject);
			}
			
		}
		catch(Exception e)
		{
			logger.warn(MQPPLog.getModule(),"CAMQJMSQueueSession:getQueueName:Exception: "+CAMQUtils.getExceptionMessage(e));
			logger.debug(e);
		}
		
		if(logger.isDebugEnabled(MQPPLog.getModule()))logger.debug(MQPPLog.getModule(),"CAMQJMSQueueSession:getQueueName:Queue Name: "+queueName);
		
		return queueName;
	}

}
