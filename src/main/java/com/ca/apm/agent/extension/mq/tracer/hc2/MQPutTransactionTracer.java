/*
 * Instruments MQ put calls made on a queue, destination, distribution list or queue manager (put1)
 * so the sent message can be tied to traces in another process. ITracer_startTrace runs first: it
 * finds the message with getMQMessageObject, may stamp a SYSVIEW feedback value on it, and
 * resolves the target queue from the kind of invocation object. For each queue that
 * shouldExcludeQueue does not reject, queueStartTrace may set the report bit, and custom
 * correlation parameters are added. ITracer_finishTrace then clears that feedback value and
 * records message and correlation IDs. If the put succeeded, queueFinishTrace puts a dummy message
 * on local queues; all cross-process steps are gated by TraceProperties.shouldTraceMQCPT.
 */
package com.ca.apm.agent.extension.mq.tracer.hc2;

import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.ca.apm.agent.extension.mq.tracer.MQTransactionTracerConstants;
import com.ca.apm.agent.extension.mq.tracer.MQTransactionTracerUtil;
import com.ca.apm.agent.extension.mq.tracer.TraceProperties;
import com.ca.apm.agent.extension.mq.utils.QueueVO;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.stat.IDataAccumulator;
import com.wily.introscope.agent.trace.IStackElement;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.introscope.agent.trace.cas.IRepository;
import com.wily.introscope.agent.trace.cas.ISharedMetricHolder;
import com.wily.introscope.agent.trace.hc2.ASingleMetricTracerFactory;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.feedback.Module;
import com.wily.util.properties.AttributeListing;

/**
 * The MQPut trace is started when an MQput or DistributionList.put is called.
 * The MQPut trace is finished when an MQput or DistributionList.put returns.
 */
public class MQPutTransactionTracer extends ASingleMetricTracerFactory implements MQTransactionTracerConstants {
	/**
	 * Shared feedback channel; every debug call is wrapped in isDebugEnabled so messages are only
	 * built when debug output is on.
	 */
	private IModuleFeedbackChannel logger = MQPPLog.getLogger();
	/**
	 * Module tag passed with every log call made by this tracer.
	 */
	public static final Module kModule = MQPPLog.getModule();
	
	public MQPutTransactionTracer(IAgent agent,
			AttributeListing parameters, ProbeIdentification probe,
			Object sampleTracedObject) {
		super(agent, parameters, probe, sampleTracedObject);
	}

	@Override
	protected IRepository getRepository(InvocationData iNewData,
			ISharedMetricHolder metricHolder) {
		return null;
	}

	@Override
	protected void doOnStartTrace(int tracerIndex, IStackElement elementData,
			ISingleMetricHolder metricHolder) {
		
	}
	
	protected IDataAccumulator createDataAccumulator(String pFullName) {
		return null;
	}

	@Override
	protected void doOnEndTrace(int tracerIndex, IStackElement elementData,
			ISingleMetricHolder metricHolder) {
		
	}

	/**
	 * Runs before the put, so changes made here (feedback value, report bit, reply-to queue) are
	 * on the message when it is put. Every exception is caught and logged as a warning, so none
	 * leaves this method.
	 */
	@Override
	public void ITracer_startTrace(int tracerIndex, InvocationData invocationData) {
		// Read once per call; it gates only the queueStartTrace and report-bit steps, while the
		// SYSVIEW stamp and the correlation parameters do not depend on it.
		boolean mqCrossProcessFlag = TraceProperties.shouldTraceMQCPT();
		try {
			Object mqQueueObject = invocationData.getInvocationObject();
	    	QueueVO queueVO = null;
	    	Object mqMessage = null;
			// Branches match the exact class name, so a subclass of these MQ classes matches none.
			// getMQMessageObject matches exact names too and returns null for it, so nothing is
			// done for such an object.
			String mqQueueObjectClassName = mqQueueObject.getClass().getName();
			if (logger.isDebugEnabled(kModule))
	        {
	            StringBuilder b = new StringBuilder();
	            b.append("Invocation object class name: ").append(mqQueueObjectClassName);
	            logger.debug(kModule, b.toString());
	        }
			mqMessage = getMQMessageObject(invocationData);
			if(TraceProperties.shouldTraceMQSYSVIEW())
			{
				int feedback = MQTransactionTracerUtil.getMQMessageFeedback(mqMessage);	
				int messageType = MQTransactionTracerUtil.getMQMessageType(mqMessage);
				//if the MQ message type is not 4 and the feedback field is not set,
				//mark the message with a generic feedback value for SYSVIEW
				if(messageType != MESSAGE_TYPE_REPORT && feedback == FEEDBACK_NONE)
				{
					MQTransactionTracerUtil.setMQMessageFeedback(mqMessage, SYSVIEW_FEEDBACK_TRACE_PROPAGATE);
				}
			}
			//If MQPut, get the queue name from MQQueue object
			//If MQQueueManager.put1, get queue name from the parameter
			String queueName= "";
			String queueManagerName = null;
	    	if ( mqQueueObjectClassName.equals( "com.ibm.mq.MQDistributionList") ) {
	    		// The distribution-list branch handles each list item itself; queueVO stays null
	    		// here, so the block after the branches passes an empty destination name.
	    		setReportBitForDistributionList( invocationData,  mqMessage,  mqCrossProcessFlag);
	    		 
	    	} else if ( mqQueueObjectClassName.equals( "com.ibm.mq.MQQueue") || mqQueueObjectClassName.equals( "com.ibm.mq.MQDestination") )  {
				
				// Resolves queue details from the queue object itself. If it returns null, the
				// exclusion check sees an empty queue name and a null queue manager name.
				queueVO = MQTransactionTracerUtil.getQueueVO( mqQueueObject, null, null, null);
				if(queueVO != null){
					queueName = queueVO.getQueueName();
					queueManagerName = queueVO.getQmName();
				}
	    		if(!MQTransactionTracerUtil.shouldExcludeQueue(queueManagerName, queueName))
				{
					if( mqCrossProcessFlag ) {
						queueStartTrace( queueVO, mqMessage);
					} 
				}
	        } else if(mqQueueObjectClassName.equals("com.ibm.mq.MQQueueManager")){
				queueManagerName = MQTransactionTracerUtil.getQMName( mqQueueObject);
				//MQQueueManager, the queue name is taken from the put1 parameters
				if(invocationData.getInvocationParameterCount() <= 5){
					if(invocationData.getInvocationParameterAsObject(0).getClass().getName().equals("java.lang.String"))
					{
						queueName = (String)invocationData.getInvocationParameterAsObject(0);
					}
					else if(invocationData.getInvocationParameterAsObject(0).getClass().getName().equals("java.lang.Integer")){
	
						queueName = (String)invocationData.getInvocationParameterAsObject(1);
					}
				}else if (invocationData.getInvocationParameterCount() > 5){
					queueName = (String)invocationData.getInvocationParameterAsObject(1);
				}
				
	    		if(!MQTransactionTracerUtil.shouldExcludeQueue(queueManagerName, queueName))
				{
	    			// The QueueVO is built only after the queue passes the exclusion check, from
	    			// the queue manager object and the queue name found above.
	    			queueVO = MQTransactionTracerUtil.getQueueVO( null, mqQueueObject, queueName, null);
					if( mqCrossProcessFlag ) {
						queueStartTrace( queueVO, mqMessage);
					}
				}
	    	}
			// Correlation parameters are added only when a message object was found, whatever the
			// exclusion result above.
			if(mqMessage != null )
			{
				String destQueueName = "";
				if(queueVO != null && queueName != null && queueName.length() != 0)
				{ 
					int destType = queueVO.getQueueType();
					// Builds the destination label from the queue type: local and remote queues
					// get "queue_//", topic definitions get "topic_//", and any other type leaves
					// it empty. For example, a local queue named ORDERS gives "queue_//ORDERS".
					if ( destType == MQ_Q_TYPE_LOCAL || destType == MQ_Q_TYPE_REMOTE ) {
						destQueueName = "queue_//"+queueName;
					}//checking if the destination is a topic
					else if ( destType == QueueVO.TOPIC_DEF_TYPE ) {
						destQueueName = "topic_//"+queueName;
					}
				}
				//add custom mq correlation parameters in case of backend
				MQTransactionTracerUtil.addCustomMQCorrelationParameter(mqMessage, invocationData, destQueueName);
			}
			
        } catch (Exception e) {
			logger.warn(kModule, "Failed to run MQputTransaction Tracer");
        }
	}
	
	/**
	 * Sets the report bit for all the queue in the distribution list unless its queue is in exclude list
	 * @param invocationData
	 * @param mqMessage
	 * @param mqCrossProcessFlag
	 */
	private void setReportBitForDistributionList(InvocationData invocationData, Object mqMessage, Boolean mqCrossProcessFlag) {
		//get MQPUTMessageOption Object
		Object mqPutMessageOptions = null;
		// Handles each item of a distribution list: it calls queueStartTrace for the items that
		// are not excluded, gathers their names into one destination label, and adds correlation
		// parameters once for the whole list.
		Object object = invocationData.getInvocationObject();
		String queueName = "";
		QueueVO queueVO = null;
	    // Argument 1 of the list put is taken as the put message options and passed to
	    // updatePutMessageOptions before any item is processed.
	    mqPutMessageOptions = invocationData.getInvocationParameterAsObject(1);
		MQTransactionTracerUtil.updatePutMessageOptions(mqPutMessageOptions);
		String distListQueueNames = "";
		// The list's queue manager and its name are fetched once and reused to build each item's
		// QueueVO.
		Object distributionListQM = MQTransactionTracerUtil.getDistributionListQueueManager( object);
		String distributionListQMName = MQTransactionTracerUtil.getDistributionListQueueManagerName(object);
		Object[] distributionListItems =  MQTransactionTracerUtil.getDistributionListItems( object);
		String queueManagerName;
		// For each item the exclusion check uses the item's own queue and queue manager names. A
		// non-excluded item with a QueueVO adds its trimmed name plus a comma to the label and, if
		// the flag is on, goes through queueStartTrace.
		for (int i=0;i<distributionListItems.length;i++) {
			queueName = MQTransactionTracerUtil.getDistributionItemQueueName(object, distributionListItems[i]);
			queueManagerName = MQTransactionTracerUtil.getDistributionItemQueueManagerName(object, distributionListItems[i]);
			if(!MQTransactionTracerUtil.shouldExcludeQueue(queueManagerName, queueName))
			{
				queueVO = MQTransactionTracerUtil.getDistributionListItemQueueVO( object, distributionListItems[i], distributionListQM, distributionListQMName); 
	        	if (queueVO != null) {
					queueName = queueVO.getQueueName();
					if(queueName != null && queueName.length() != 0)
					{
						distListQueueNames = distListQueueNames + queueName.trim().concat(",");
					}
	        		if(mqCrossProcessFlag) {
						queueStartTrace(queueVO, mqMessage);
					}
	        	} else {
	        		// When an item has no QueueVO and the flag is on, the report bit and reply-to
	        		// queue are set on the shared message once. The loop then ends, so later items
	        		// add no names and get no queueStartTrace call; with the flag off the loop
	        		// just continues.
	        		if(mqCrossProcessFlag) {
	        			// the queueVo is null, still need set report bit for this message
	        			MQTransactionTracerUtil.setReportbitAndReplyToQueue(mqMessage);
	        			//we do not need to set report bit for all the messages of distribution list
	        			break;
	        		}	
	        	}
			}
		}
		// Drops the trailing comma, so "A,B," becomes "A,B"; an empty string stays empty.
		distListQueueNames = (distListQueueNames!=null && distListQueueNames.length()!=0) ? distListQueueNames.substring(0,distListQueueNames.length()-1) : distListQueueNames;
		// The names string is never null here, so the prefix is always added: "A,B" gives
		// "queue_//A,B", and an empty list gives just "queue_//".
		String destQueueName = (distListQueueNames!=null) ? "queue_//"+distListQueueNames : distListQueueNames;
		//add custom mq correlation parameters in case of backend
		MQTransactionTracerUtil.addCustomMQCorrelationParameter(mqMessage, invocationData, destQueueName);
	}

	/**
	 * Decides from the queue's type whether to set the report bit and reply-to queue on the
	 * message before it is put; a null queueVO does nothing. An alias queue is judged by its base
	 * queue's type, definition type and name. The checks run in order: the admin activity queue is
	 * skipped, then dynamic queues are skipped, then local queues are only logged (their dummy
	 * message goes out in queueFinishTrace). Every other type gets the report bit.
	 */
	private void queueStartTrace( QueueVO queueVO, Object mqMessage) {
		try {
			if ( queueVO != null) {
				int qType = queueVO.getQueueType();
				// Stays -1 unless the queue is local or an alias, since only those cases read a
				// definition type.
				int qDefinitionType = -1;
				if ( qType == MQ_Q_TYPE_LOCAL ) // only if Q is MQQueue, can we know Q Definition Type
					qDefinitionType = queueVO.getQueueDefinitionType();
				String qName = queueVO.getQueueName();
				if ( qType == MQ_Q_TYPE_ALIAS ) // alias Q: get base queue type and base queue definition type and base Q name
				{
					qType 			  = queueVO.getBaseQueueType();
					qDefinitionType   = queueVO.getBaseQueueDefinitionType();
					qName 			  = queueVO.getBaseQueueName();
				}
				
				//Shouldn't add ADMIN Activity Queue in correlation built up
            	if("SYSTEM.ADMIN.ACTIVITY.QUEUE".equalsIgnoreCase(qName))
            	{
            		if (logger.isDebugEnabled(kModule)) logger.debug(kModule, "Q is SYSTEM ADMIN ACTIVITY QUEUE, no MQ transaction trace");
            	}
				else if ( qDefinitionType == MQ_Q_DEF_TYPE_PERMANENT_DYNAMIC || qDefinitionType == MQ_Q_DEF_TYPE_TEMPORARY_DYNAMIC) {
					if (logger.isDebugEnabled(kModule)) logger.debug(kModule, "Q Type is PERMANENT or TEMPORARY DYNAMIC, no MQ transaction trace");
	        	}
				else if ( qType == MQ_Q_TYPE_LOCAL ) {
					if (logger.isDebugEnabled(kModule)) logger.debug(kModule, "Q Type is LOCAL or ALIAS BASE LOCAL, will send dummy message...");

				} 
				else {
					
					if (logger.isDebugEnabled(kModule)) logger.debug(kModule, "Q Type is REMOTE or Other, will set the activity bit" );
					
					MQTransactionTracerUtil.setReportbitAndReplyToQueue( mqMessage);
				}
	    	}	
        } catch (Exception e) {
        	logger.warn(kModule, e.getMessage(), e);
        }
	}

	/**
	 * Runs after the put returns and repeats the start phase's per-class queue resolution.
	 * Correlation IDs are recorded for each non-excluded queue, even when the put failed; dummy
	 * messages need reason code 0 and the cross-process flag. Exceptions are logged with their
	 * message and stack.
	 */
	@Override
	public void ITracer_finishTrace(int tracerIndex, InvocationData invocationData) {
		boolean mqCrossProcessFlag = TraceProperties.shouldTraceMQCPT();
		try {
			Object object = invocationData.getInvocationObject();
			Object mqQueueManager = null;
			QueueVO queueVO = null;
			Object mqMessage = null;
			String objectClassName = object.getClass().getName();
			mqMessage = getMQMessageObject(invocationData);
			// Undoes the start-phase stamp: either SYSVIEW feedback value is reset to
			// FEEDBACK_NONE; any other feedback value is left as is.
			if(TraceProperties.shouldTraceMQSYSVIEW())
			{
				int feedback = MQTransactionTracerUtil.getMQMessageFeedback(mqMessage);	
				if(feedback == SYSVIEW_FEEDBACK_TRACE_PROPAGATE || feedback == SYSVIEW_FEEDBACK_TRACE)
				{
					MQTransactionTracerUtil.setMQMessageFeedback(mqMessage, FEEDBACK_NONE);
				}
			}
			//If the MQPut was not successful, no dummy message is sent
			int rc = MQTransactionTracerUtil.getMQReasonCode(object);
	        if ( rc != 0 ) {
	        	if (logger.isDebugEnabled(kModule))
				{
					StringBuilder b = new StringBuilder();
					b.append("MQPUT is not successful, no MQ correlated traces. Reason code: ");
					b.append(rc);  
					logger.debug(kModule, b.toString());
				}
	        }

            //If MQPut, get the queue name from MQQueue object
			//If MQQueueManager.put1, get queue name from the parameter
	    	if ( objectClassName.equals( "com.ibm.mq.MQQueue") || objectClassName.equals( "com.ibm.mq.MQDestination")) {
	    		queueVO = MQTransactionTracerUtil.getQueueVO( object, null, null, null);
				String queueName = "";
				String queueManagerName = "";
				if(queueVO != null)
				{
					queueName = queueVO.getQueueName();
					queueManagerName = queueVO.getQmName();
				}
				if(!MQTransactionTracerUtil.shouldExcludeQueue(queueManagerName, queueName))
				{
	        	
					String messageID = MQTransactionTracerUtil.getMQMessageID( mqMessage);
					String correlationID = MQTransactionTracerUtil.getMQCorrelationID( mqMessage);
					//on finishTrace, add CorrelationID and MessageID for correlation use.
					MQTransactionTracerUtil.addToCorrelation( getAgent(), messageID, correlationID, invocationData);	
	        	
					if ( rc == 0 && mqCrossProcessFlag ) {
						// The queue object's own queue manager is looked up only when a dummy
						// message is due, since it is the target of that put.
						mqQueueManager = MQTransactionTracerUtil.getQueueManager(object);
						this.queueFinishTrace(queueVO, mqQueueManager, mqMessage, null);
					}
				}
	    	} else if(objectClassName.equals("com.ibm.mq.MQQueueManager")){
	    		String queueName = "";
				String queueManagerName =  MQTransactionTracerUtil.getQMName( object);
				// Same put1 argument layout as in ITracer_startTrace, but the name is taken with
				// toString and trimmed.
				if(invocationData.getInvocationParameterCount() <= 5)
				{
					if(invocationData.getInvocationParameterAsObject(0).getClass().getName().equals("java.lang.String"))
	    		{
						queueName = invocationData.getInvocationParameterAsObject(0).toString().trim();
	    		}
					else if(invocationData.getInvocationParameterAsObject(0).getClass().getName().equals("java.lang.Integer")){
					queueName = invocationData.getInvocationParameterAsObject(1).toString().trim();
	    		}
				}
				else
	    		{
					queueName = invocationData.getInvocationParameterAsObject(1).toString().trim();
	    		}
	    		if(!MQTransactionTracerUtil.shouldExcludeQueue(queueManagerName, queueName))
	    		{
		    		String messageID = MQTransactionTracerUtil.getMQMessageID( mqMessage);
					String correlationID = MQTransactionTracerUtil.getMQCorrelationID( mqMessage);
					//on finishTrace, add CorrelationID and MessageID for correlation use.
					MQTransactionTracerUtil.addToCorrelation( getAgent(), messageID, correlationID, invocationData);	
		    		
					if ( rc == 0 && mqCrossProcessFlag ) {
					// Here the invocation object is itself the queue manager, so it is passed
					// directly as the target for the dummy message.
					queueVO = MQTransactionTracerUtil.getQueueVO( null, object,queueName, null);					
			    		this.queueFinishTrace(queueVO, object, mqMessage, null);
	    		}
	    		}
	    		else if(logger.isDebugEnabled(kModule))
	    		logger.debug(kModule, queueName + " is in exclude list to avoid mq tracing");
	    		
	        } else if ( objectClassName.equals( "com.ibm.mq.MQDistributionList")) {
	        	mqQueueManager = MQTransactionTracerUtil.getDistributionListQueueManager( object);
			String qmName = MQTransactionTracerUtil.getDistributionListQueueManagerName(object);
			Object[] distributionItems =  MQTransactionTracerUtil.getDistributionListItems( object);
	        	Object objMessageID = null;
	        	Object objCorrelationID = null;
	        	// Null items are skipped. Each item's message and correlation IDs come from the
	        	// item itself, not from the shared message, so every list member is correlated
	        	// separately.
	        	for (int i=0;i<distributionItems.length;i++) {
	        		if (distributionItems[i] != null) {
					//if the queue falls under exclude list , If it does , then exclude it else create mq traces
						String queueName = MQTransactionTracerUtil.getDistributionItemQueueName(object, distributionItems[i]);
						String queueManagerName = MQTransactionTracerUtil.getDistributionItemQueueManagerName(object, distributionItems[i]);
						if(!MQTransactionTracerUtil.shouldExcludeQueue(queueManagerName, queueName))
						{
							objMessageID = MQTransactionTracerUtil.getDistributionItemMessageID( distributionItems[i]);
							String messageID = MQTransactionTracerUtil.getHexId(MQTransactionTracerUtil.getBytes(objMessageID));
							// Keeps only the last 48 characters of the hex string; for example, a
							// 50-character hex ID gives a start index of 2 and substring(2, 50).
							int length = messageID.length() - 48;
							messageID = messageID.substring(length, messageID.length());
							if (logger.isDebugEnabled(kModule))logger.debug(kModule,("MQDistributionList messageID: "+messageID));
							objCorrelationID = MQTransactionTracerUtil.getDistributionItemCorrelationID( distributionItems[i]);
							String correlationID = MQTransactionTracerUtil.getHexId(MQTransactionTracerUtil.getBytes(objCorrelationID));
							length = correlationID.length() - 48;
							correlationID = correlationID.substring(length, correlationID.length());
							if (logger.isDebugEnabled(kModule)) logger.debug(kModule, ("MQDistributionList correlationID: "+correlationID));
							MQTransactionTracerUtil.addToCorrelation(getAgent(), messageID, correlationID, invocationData);	
		        	
							if ( rc == 0 && mqCrossProcessFlag ) {
								queueVO = MQTransactionTracerUtil.getDistributionListItemQueueVO( object, distributionItems[i], mqQueueManager, qmName); 
		        					if (queueVO != null) {
		        						// Passes the item's raw message ID on to
		        						// createDummyMessage; the single-queue paths pass null
		        						// instead.
		        						this.queueFinishTrace(queueVO, mqQueueManager, mqMessage, objMessageID);
								}
							}
						}
						else{
							if (logger.isDebugEnabled(kModule))logger.debug(kModule,(queueName + " is in exclude list to avoid mq tracing"));
						}
	        		}
	        	}
	        }
			
        } catch (Exception e) {
        	logger.warn(kModule, e.getMessage(), e);
        }
		
	}

	/**
	 * Puts a dummy message through queueManager for local queues, and for aliases whose base queue
	 * is local, once the put has succeeded. It uses the same ordered checks as queueStartTrace:
	 * admin activity queue, then dynamic queues, then local type. Other types get nothing here
	 * because their report bit was set before the put.
	 */
	private void queueFinishTrace( QueueVO queueVO, Object queueManager, Object mqMessage, Object objMessageID) {
		
		try {
			int qType = queueVO.getQueueType();
			int qDefinitionType = -1;
			if ( qType == MQ_Q_TYPE_LOCAL ) // only if Q is MQQueue (MQLocalQ), can we know Q Definition Type
				qDefinitionType = queueVO.getQueueDefinitionType();
			String queueName = queueVO.getQueueName();
			if ( qType == MQ_Q_TYPE_ALIAS ) // alias Q: get base queue type and base queue definition type and base Q name
			{
				qType 			= queueVO.getBaseQueueType();
				qDefinitionType = queueVO.getBaseQueueDefinitionType();
				queueName = queueVO.getBaseQueueName();
			}

			//Shouldn't add ADMIN Activity Queue in correlation built up
        	if("SYSTEM.ADMIN.ACTIVITY.QUEUE".equalsIgnoreCase(queueName))
        	{
        		if (logger.isDebugEnabled(kModule)) logger.debug(kModule, "Q is SYSTEM ADMIN ACTIVITY QUEUE, no MQ transaction trace");
        	}
			else if ( qDefinitionType == MQ_Q_DEF_TYPE_PERMANENT_DYNAMIC || qDefinitionType == MQ_Q_DEF_TYPE_TEMPORARY_DYNAMIC) {
				if (logger.isDebugEnabled(kModule)) logger.debug(kModule, "Q Type is PERMANENT or TEMPORARY DYNAMIC, no MQ transaction trace");
        	}
			else if ( qType == MQ_Q_TYPE_LOCAL) {
				Object dummyMessage = MQTransactionTracerUtil.createDummyMessage( queueVO, mqMessage,objMessageID);
				MQTransactionTracerUtil.putDummyMessage( queueManager, dummyMessage);
				if (logger.isDebugEnabled(kModule)) logger.debug(kModule, "Q Type is LOCAL or ALIAS BASE LOCAL, sent dummy message");

			} 
        } catch (Exception e) {
        	logger.warn(kModule, e.getMessage(), e);
        }
	}
	
	/**
	 * Finds the message argument of the traced put. For lists, queues, topics and destinations it
	 * is argument 0. For put1 with 2 arguments it is argument 1. With 3 or 4 arguments, argument 2
	 * is used if it is an MQMessage, but argument 1 wins if it is one too. With 5 or more,
	 * argument 2 is used, else argument 4. Any other class, or a failure while reading the put1
	 * arguments, gives null.
	 */
	private Object getMQMessageObject(InvocationData invocationData)
	{
		Object mqMessage = null;
		String objectClassName = invocationData.getInvocationObject().getClass().getName();
		if ( objectClassName.equals( "com.ibm.mq.MQDistributionList") || objectClassName.equals( "com.ibm.mq.MQQueue") || objectClassName.equals( "com.ibm.mq.MQTopic") || objectClassName.equals( "com.ibm.mq.MQDestination")) {
			mqMessage = invocationData.getInvocationParameterAsObject(0); 
		}
		else if ( objectClassName.equals( "com.ibm.mq.MQQueueManager")) {
    		try
			{
    			if(invocationData.getInvocationParameterCount() == 2)
    				mqMessage = invocationData.getInvocationParameterAsObject(1); // if put1 (name, message)
    			else if (invocationData.getInvocationParameterCount() < 5){
	    			if(invocationData.getInvocationParameterAsObject(2).getClass().getName().equals("com.ibm.mq.MQMessage"))
					{
    				mqMessage = invocationData.getInvocationParameterAsObject(2); // if put1 (type, name, message) 
					}
	    			if(invocationData.getInvocationParameterAsObject(1).getClass().getName().equals("com.ibm.mq.MQMessage"))
					{
    				mqMessage = invocationData.getInvocationParameterAsObject(1);
					}
    			}
    			else if(invocationData.getInvocationParameterCount() >= 5){
	    			if(invocationData.getInvocationParameterAsObject(2).getClass().getName().equals("com.ibm.mq.MQMessage"))
					{
    				mqMessage = invocationData.getInvocationParameterAsObject(2);
					} 
	    			else if(invocationData.getInvocationParameterAsObject(4).getClass().getName().equals("com.ibm.mq.MQMessage"))
					{
    				mqMessage = invocationData.getInvocationParameterAsObject(4); // if put1 (type, name, override, dlo, message)
					}
    			}
			}
    		catch (Exception e)
			{
    			 logger.warn(kModule, "Failed to get MQ Message Object for MQ Queue Manager");
			}
    		
    	}
		return mqMessage;
	}

}
