/*
 * When a traced method finishes on an MQ queue manager object, it records consumer or producer
 * details for the topic or queue the method returned. Class names are compared as strings, so no
 * MQ class is needed at compile time here. A topic result is passed together with the queue
 * manager, and a queue result together with the call's first argument. A queue result whose fourth
 * argument is non-blank is also stored in the queue repository. Any exception is logged and
 * swallowed, so it does not reach the traced call.
 */
package com.ca.apm.agent.extension.mq.tracer;

import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.ca.apm.agent.extension.mq.utils.CAMQUtils;
import com.ca.apm.agent.extension.mq.utils.QueueRepository;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.stat.IDataAccumulator;
import com.wily.introscope.agent.trace.ASingleMetricTracerFactory;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.feedback.Module;
import com.wily.util.properties.AttributeListing;

public class QueueVOCacheTracer extends ASingleMetricTracerFactory 
{
	/**
	 * Each instance holds its own logger reference, while the module is shared statically.
	 */
	private IModuleFeedbackChannel logger = MQPPLog.getLogger();
    public static final Module kModule = MQPPLog.getModule();
    
	public QueueVOCacheTracer( IAgent introscope, AttributeListing params, ProbeIdentification pi, Object sample_traced_object ) 
	{
		super( introscope, params, pi, sample_traced_object );
	}
	
	@Override
	protected IDataAccumulator createDataAccumulator(String arg0) 
	{
		return null;
	}

	@Override
	public void ITracer_startTrace(int arg0, InvocationData arg1) 
	{
		// no op
	}

	@Override
	public void ITracer_finishTrace(int arg0, InvocationData dataObject) 
	{
		try 
		{
			/******************
			 ** Get the classnames **
			 ******************/
			Object object = dataObject.getInvocationObject();
			String objectClassName = object.getClass().getName();
			
			//Get invocationReturnValue
			Object returnValue = dataObject.getInvocationReturnValueAsObject();
			
			if(logger.isDebugEnabled(MQPPLog.getModule()))
              	logger.debug(kModule, "Invocation object class name: " + objectClassName);
			
			// A null return value, for example from a call that did not open anything, ends
			// processing before any class check.
			if(returnValue == null) 
			{
				if(logger.isDebugEnabled(MQPPLog.getModule()))
					logger.debug(kModule, "Invocation Return value is null: " + objectClassName);
				return;
			}
			
			if ( objectClassName.equals( "com.ibm.mq.MQQueueManager") ) 
			{
				if(returnValue.getClass().getName().equals("com.ibm.mq.MQTopic")) 
				{
                    CAMQUtils.populateConsumerOrProducerDetails(returnValue, dataObject.getInvocationObject());
				}
				else if(returnValue.getClass().getName().equals("com.ibm.mq.MQQueue")) 
				{
                    // For a queue, the first invocation argument is passed in place of the queue
                    // manager.
                    CAMQUtils.populateConsumerOrProducerDetails(returnValue, dataObject.getInvocationParameterAsObject(0));
				}
				if(returnValue.getClass().getName().equals("com.ibm.mq.MQQueue")) 
				{
					// A non-empty fourth parameter marks a dynamic queue to be cached
					if (dataObject.getInvocationParameterCount() > 3) {
						Object dynamicQueueObj = dataObject.getInvocationParameterAsObject(3);
						// Whitespace is trimmed first, so an argument of only spaces is skipped.
						if (dynamicQueueObj != null && dynamicQueueObj.toString().trim().length() != 0) {
							if(logger.isDebugEnabled(MQPPLog.getModule()))
								logger.debug(kModule, "Storing information for dynamic in QueueVO");
						    QueueRepository.addQueueVO(dataObject, true);
                        }
					}	
				}
			}
		} 
		catch (Exception e) 
		{
			// Catches any exception, including one from a null invocation object, and only logs
			// it.
			logger.error(kModule, e.getMessage(), e);
		}
	}
}
