/*
 * Resolves the host, queue manager and queue name for an intercepted WMQ consumer shadow by
 * reading private fields reflectively. Only four exact runtime class names are recognised. For
 * those, the field lookup moves up the class hierarchy before reading "jmsProps" or "destination".
 * The host and queue manager are then taken from the jmsProps object through CAMQUtils. The queue
 * name comes from the destination object and is prefixed with "Queues|" or "Topics|" by its type.
 * Each method logs and keeps its current value on failure. The two static Field slots are the only
 * shared state and are only checked against null.
 */
package com.ca.apm.agent.extension.mq.jms.MonitoredClasses;

import com.ca.apm.agent.extension.mq.MonitoredClasses.PlaceHolder;
import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.ca.apm.agent.extension.mq.utils.CAMQUtils;
import com.ca.apm.agent.extension.mq.utils.CAQueueUtils;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.util.ReflectionUtils;

import java.lang.reflect.Field;

public class CAMQJMSWMQConsumerShadow extends PlaceHolder 
{
	/**
	 * Checked against null before the destination lookup; while null, the lookup starts from a
	 * superclass of the shadow's runtime class.
	 */
	private static Field fWMQConsumerShadow_destination = null;
	/**
	 * Checked against null before the jmsProps lookups in getHostName and getQueueManagerName,
	 * with the same superclass climb while null.
	 */
	private static Field fWMQConsumerShadow_jmsProps = null;

	/*
	 * WMQ: XMSC_WMQ_HOST_NAME
	 */
	public String getHostName(final InvocationData invocationdata) 
	{
		Object wmqConsumerShadowObject = invocationdata.getInvocationObject();
		Class wmqConsumerShadowClass = wmqConsumerShadowObject.getClass();
		String wmqConsumerShadowClassName = wmqConsumerShadowClass.getName();
		String hostName = "UnknownHost";
		
		try
		{
			Object jmsPropsObject = null;
			// For any unrecognised class, jmsPropsObject stays null and is still passed to the
			// property lookup below.
			if(wmqConsumerShadowClassName.equals("com.ibm.msg.client.wmq.internal.WMQConsumerShadow") ||
				wmqConsumerShadowClassName.equals("com.ibm.msg.client.wmq.internal.WMQSyncConsumerShadow") ||
				wmqConsumerShadowClassName.equals("com.ibm.msg.client.wmq.internal.WMQAsyncConsumerShadow") ||
				wmqConsumerShadowClassName.equals("com.ibm.msg.client.wmq.internal.WMQSession$1"))
			{
				if(fWMQConsumerShadow_jmsProps == null)
				{
					// Looks one level up for the shadow classes and two levels up for
					// WMQSession$1, so the reflective read of "jmsProps" targets that ancestor
					// class rather than the runtime class.
					wmqConsumerShadowClass = wmqConsumerShadowClass.getSuperclass();
					
					if(wmqConsumerShadowClassName.equals("com.ibm.msg.client.wmq.internal.WMQSession$1"))
						wmqConsumerShadowClass = wmqConsumerShadowClass.getSuperclass();
				}
				
				jmsPropsObject = ReflectionUtils.getFieldValueOfObject(wmqConsumerShadowClass, wmqConsumerShadowObject, "jmsProps");
			}
			hostName = CAMQUtils.getWMQObjectProperty(jmsPropsObject, "XMSC_WMQ_HOST_NAME");
		}
		catch(Exception e)
		{
			MQPPLog.getLogger().warn(MQPPLog.getModule(),"CAMQJMSWMQConsumerShadow:getHostName:Exception: "+CAMQUtils.getExceptionMessage(e));
			MQPPLog.getLogger().debug(e);
		}
		
		if(MQPPLog.getLogger().isDebugEnabled(MQPPLog.getModule()))MQPPLog.getLogger().debug(MQPPLog.getModule(),"CAMQJMSWMQConsumerShadow:getHostName:Host Name: "+hostName);
		
		return hostName;
	}

	/*
	 * WMQ: XMSC_WMQ_QUEUE_MANAGER
	 */
	public String getQueueManagerName(final InvocationData invocationdata) 
	{
		Object wmqConsumerShadowObject = invocationdata.getInvocationObject();
		Class wmqConsumerShadowClass = wmqConsumerShadowObject.getClass();
		String wmqConsumerShadowClassName = wmqConsumerShadowClass.getName();
		String qmName = "UnknownQueueManager";
		
		try
		{
			Object wmqDestinationObject = null;
			if(wmqConsumerShadowClassName.equals("com.ibm.msg.client.wmq.internal.WMQConsumerShadow") ||
				wmqConsumerShadowClassName.equals("com.ibm.msg.client.wmq.internal.WMQSyncConsumerShadow") ||
				wmqConsumerShadowClassName.equals("com.ibm.msg.client.wmq.internal.WMQAsyncConsumerShadow") ||
				wmqConsumerShadowClassName.equals("com.ibm.msg.client.wmq.internal.WMQSession$1"))
			{
				if(fWMQConsumerShadow_jmsProps == null)
				{
					wmqConsumerShadowClass = wmqConsumerShadowClass.getSuperclass();
					
					if(wmqConsumerShadowClassName.equals("com.ibm.msg.client.wmq.internal.WMQSession$1"))
						wmqConsumerShadowClass = wmqConsumerShadowClass.getSuperclass();
				}
				
				// The field read here is jmsProps, the same property holder getHostName uses; the
				// queue manager name is its XMSC_WMQ_QUEUE_MANAGER entry.
				wmqDestinationObject = ReflectionUtils.getFieldValueOfObject(wmqConsumerShadowClass, wmqConsumerShadowObject, "jmsProps");
			}
			qmName = CAMQUtils.getWMQObjectProperty(wmqDestinationObject, "XMSC_WMQ_QUEUE_MANAGER");
		}
		catch(Exception e)
		{
			MQPPLog.getLogger().warn(MQPPLog.getModule(),"CAMQJMSWMQConsumerShadow:getQueueManagerName:Exception: "+CAMQUtils.getExceptionMessage(e));
			MQPPLog.getLogger().debug(e);
		}
		
		if(MQPPLog.getLogger().isDebugEnabled(MQPPLog.getModule()))MQPPLog.getLogger().debug(MQPPLog.getModule(),"CAMQJMSWMQConsumerShadow:getQueueManagerName:Queue Manager Name: "+qmName);
		
		return qmName;
	}

	public String getQueueName(final InvocationData invocationdata) 
	{
		// These defaults mean that a consumer whose destination cannot be found is still reported
		// as a plain queue, giving "Queues|UnknownQueue".
		boolean isQueue = true, isTempQueue = false;
		Object wmqConsumerShadowObject = invocationdata.getInvocationObject();
		String queueName = "UnknownQueue";
		
		// A null invocation object skips all prefixing and returns the bare "UnknownQueue".
		if(wmqConsumerShadowObject != null)
		{
			Class wmqConsumerShadowClass = wmqConsumerShadowObject.getClass();
			String wmqConsumerShadowClassName = wmqConsumerShadowClass.getName();
			MQPPLog.getLogger().debug(MQPPLog.getModule(),"CAMQJMSWMQConsumerShadow:getQueueName:mqFacadeListnerClass "+wmqConsumerShadowClassName);
			
			try
			{
				Object wmqDestination = null;
				if(wmqConsumerShadowClassName!=null)
				{
					if(wmqConsumerShadowClassName.equals("com.ibm.msg.client.wmq.internal.WMQConsumerShadow") ||
						wmqConsumerShadowClassName.equals("com.ibm.msg.client.wmq.internal.WMQSyncConsumerShadow") ||
						wmqConsumerShadowClassName.equals("com.ibm.msg.client.wmq.internal.WMQAsyncConsumerShadow") ||
						wmqConsumerShadowClassName.equals("com.ibm.msg.client.wmq.internal.WMQSession$1"))
					{
						// Uses the same one- or two-level superclass climb as the jmsProps
						// lookups, this time to read the "destination" field.
						if(fWMQConsumerShadow_destination == null)
						{
							wmqConsumerShadowClass = wmqConsumerShadowClass.getSuperclass();
							
							if(wmqConsumerShadowClassName.equals("com.ibm.msg.client.wmq.internal.WMQSession$1"))
								wmqConsumerShadowClass = wmqConsumerShadowClass.getSuperclass();
						}
						
						wmqDestination = ReflectionUtils.getFieldValueOfObject(wmqConsumerShadowClass, wmqConsumerShadowObject, "destination");
					}
				}
				if(wmqDestination != null)
				{
					Class wmqDestinationClass = wmqDestination.getClass();
					String wmqDestinationClassName = wmqDestinationClass.getName();
					// Only this exact destination class is inspected; subclasses or other
					// destination types keep the defaults and are reported as
					// "Queues|UnknownQueue".
					if(wmqDestinationClassName.equals("com.ibm.msg.client.wmq.common.internal.WMQDestination")) 
					{
						queueName = CAQueueUtils.getWMQDestinationName(wmqDestination);
						
						// A destType of 1 marks a queue, and any other value is treated as a
						// topic. If either reflective read or unboxing throws, the prefixing below
						// is skipped, so the bare name from getWMQDestinationName is returned.
						int destType = (Integer)ReflectionUtils.getFieldValueOfObject(wmqDestinationClass, wmqDestination, "destType");
						isQueue = (destType == 1)?true:false;
						isTempQueue = (Boolean)ReflectionUtils.getFieldValueOfObject(wmqDestinationClass, wmqDestination, "isTemporary");
					}
				}
				
			
				// Temporary queues collapse into one shared name. For example, destType 1 with
				// isTemporary true gives "Queues|Dynamic Queues", destType 1 with name "ORDERS"
				// gives "Queues|ORDERS", and destType 2 with name "PRICES" gives "Topics|PRICES",
				// even when that destination is temporary.
				if(isQueue && isTempQueue)
					queueName = "Queues|Dynamic Queues";
				else if(isQueue)
					queueName = "Queues|"+queueName;
				else 
					queueName = "Topics|"+queueName;
				
			}
			catch(Exception e)
			{
				MQPPLog.getLogger().warn(MQPPLog.getModule(),"CAMQJMSWMQConsumerShadow:getQueueName:Exception: "+CAMQUtils.getExceptionMessage(e));
				MQPPLog.getLogger().debug(e);
			}
		}
		
		if(MQPPLog.getLogger().isDebugEnabled(MQPPLog.getModule()))MQPPLog.getLogger().debug(MQPPLog.getModule(),"CAMQJMSWMQConsumerShadow:getQueueName:Queue Name: "+queueName);
		
		return queueName;
	}

}
