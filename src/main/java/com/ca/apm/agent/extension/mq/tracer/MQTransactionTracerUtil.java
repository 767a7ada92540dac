/*
 * Static helpers that the MQ tracers call to read and change IBM MQ and JMS objects by reflection.
 * They turn message and correlation IDs into uppercase hex strings, set report options and
 * reply-to queues, look up queue, queue-manager and distribution-list details through the QueueVO
 * repositories, and write correlation properties onto outgoing messages. To report on a traced
 * message, createDummyMessage or createDummyJMSMessage builds a report message that carries the
 * traced message's ID as its correlation ID, and putDummyMessage or sendDummyMessage delivers it
 * to SYSTEM.ADMIN.ACTIVITY.QUEUE. The activity queues, producers and distribution-list details are
 * cached in synchronized, weakly keyed maps that every caller shares, and clearAllObjects empties
 * them. createDummyMessage re-resolves the inherited CLS_MQMessage from the message's class
 * loader, and putDummyMessage uses it as the put parameter type, so a message must be built before
 * it is put.
 */
package com.ca.apm.agent.extension.mq.tracer;

import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.ca.apm.agent.extension.mq.utils.CAMQUtils;
import com.ca.apm.agent.extension.mq.utils.CAQueueUtils;
import com.ca.apm.agent.extension.mq.utils.MQClassLoaderUtil;
import com.ca.apm.agent.extension.mq.utils.QMRepository;
import com.ca.apm.agent.extension.mq.utils.QMVO;
import com.ca.apm.agent.extension.mq.utils.QueueManagerRepository;
import com.ca.apm.agent.extension.mq.utils.QueueRepository;
import com.ca.apm.agent.extension.mq.utils.QueueVO;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.IInvocationDataParameterCallback;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.transactiontrace.CorrelationId;
import com.wily.introscope.agent.util.ReflectionUtils;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.feedback.Module;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
* MQTransactionTracerUtil.java
* This class has utility methods used by other tracer classes
* 
*/

public class MQTransactionTracerUtil extends MQClassLoaderUtil implements MQTransactionTracerConstants{
	
	/**
	 * Caches one MQDistributionListVO per distribution list object, so that list's queue manager
	 * and queue manager name are read by reflection only once. Keys are held weakly.
	 */
	public static Map<Object, MQDistributionListVO> distributionListObjects; 

	/**
	 * Maps a queue manager object to the activity queue that putDummyMessage opened on it. Keys
	 * are held weakly, and a null value stands for a failed open.
	 */
	public static Map<Object, Object> qmActivityQueues;
	/**
	 * Maps a JMS session to the producer that sendDummyMessage created on it for the activity
	 * queue. A null value stands for a failed creation.
	 */
	public static Map<Object, Object> sessionMessageProducers;
	
	static {
		// Collections.synchronizedMap makes each single call atomic. The get-then-put sequences
		// and the value iterations further down therefore lock the map object itself, because that
		// wrapper needs the lock for compound actions and for iteration.
		distributionListObjects = Collections.synchronizedMap(new WeakHashMap<Object, MQDistributionListVO>());
		qmActivityQueues = Collections.synchronizedMap(new WeakHashMap<Object, Object>());
		sessionMessageProducers = Collections.synchronizedMap(new WeakHashMap<Object, Object>());
	}

	private static final Module kModule = MQPPLog.getModule();
	private static final String  CLASS_NAME          = "MQTransactionTracerUtil.";

	public static final String CORRELATION_ATTR_NAME = "CorID";
	/**
	 * Property keys that are written onto outgoing MQ/JMS messages and read back by
	 * addCustomMQCorrelationParameter, updateDestinationQueueName and getDestinationQueueName.
	 */
	public static final String MQ_CORRELATION_PROPERTY_NAME = "CA_APM_CorID";
	public static final String MQ_DESTINATION_PROPERTY_NAME = "CA_APM_Destination_Queue_Name";

	private static IModuleFeedbackChannel logger =  MQPPLog.getLogger ();
	
	/**
	 * Get jms correlation ID
	 * @param jmsMessage
	 * @return
	 */
		
	public static String getJMSCorrelationID (Object  jmsMessage)
	{
		if (logger.isDebugEnabled (kModule))
			logger.debug (kModule, CLASS_NAME + "getJMSCorrelationID(jmsMessage) entry" );

		// Returned when the message is null, when the reflective call fails or when it returns
		// null. addToCorrelation and populateCorrelationID skip exactly this 48-zero value.
		String noMatchWildcard = "000000000000000000000000000000000000000000000000";
		String  correlationID = noMatchWildcard;

	    try 
	    {
	        if (jmsMessage != null)
	        {
	        	correlationID = (String) ReflectionUtils.invokeMethodOnObject(jmsMessage, "getJMSCorrelationID", new Class[0], new Object[0]);
	        	if (correlationID != null) {
	        		// An ID longer than 48 characters loses its first three. For example, "ID:"
	        		// followed by 48 hex digits (51 characters) comes back as the 48 digits. IDs
	        		// of 48 characters or fewer are kept whole.
	        		if (correlationID.length() > 48) {
	        			correlationID = correlationID.substring(3);
	        		}
	        	}
	        }
		}
	    catch (Exception e) 
	    {
	 	   logger.warn (kModule,CLASS_NAME + "getJMSCorrelationID(jmsMessage) ", e);
	    }
	    
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "getJMSCorrelationID(jmsMessage) correlationID " + correlationID);
			logger.debug (kModule, CLASS_NAME + "getJMSCorrelationID(jmsMessage) exit" );
		}

		if (correlationID == null) {
			correlationID = noMatchWildcard;
		}
	    // Uppercased so that the value has the same case as the hex that getHexId produces on the
	    // MQ path.
	    return (correlationID.toUpperCase());
	}

	/**
	 * Get jms message id
	 * @param jmsMessage
	 * @return
	 */
		
	public static String getJMSMessageID (Object  jmsMessage)
	{
		if (logger.isDebugEnabled (kModule))
			logger.debug (kModule, CLASS_NAME + "getJMSMessageID(jmsMessage) entry" );

		// Same default, the same rule of dropping three leading characters from IDs longer than
		// 48, and the same uppercasing as getJMSCorrelationID, here applied to getJMSMessageID.
		String noMatchWildcard = "000000000000000000000000000000000000000000000000";
		String  messageID = noMatchWildcard;

	    try 
	    {
	        if (jmsMessage != null)
	        {
		        messageID = (String) ReflectionUtils.invokeMethodOnObject(jmsMessage, "getJMSMessageID", new Class[0], new Object[0]);
	        	if (messageID != null) {
	        		if (messageID.length() > 48) {
	        			messageID = messageID.substring(3);
	        		}
	        	}
	        }
		}
	    catch (Exception e) 
	    {
	 	   logger.warn (kModule, CLASS_NAME + "getJMSMessageID(jmsMessage) ", e);
	    }
	    
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "getJMSMessageID(jmsMessage) messageID " + messageID);
			logger.debug (kModule, CLASS_NAME + "getJMSMessageID(jmsMessage) exit" );
		}

		if (messageID == null) {
			messageID = noMatchWildcard;
		}
	    return (messageID.toUpperCase());
	}

	
	/**
	 * Prepares an outgoing JMS message for activity reporting. It sets the reply-to destination
	 * only when the application left none, then ORs REPORT_OPTIONS into the MQMD report field,
	 * which is exposed as the JMS_IBM_MQMD_Report property. If the message or the destination is
	 * null, nothing changes.
	 */
	public static void setJMSReportbitAndReplyToQueue (Object  jmsMessage, Object jmsDestination)
	{
		if (logger.isDebugEnabled (kModule))
			logger.debug (kModule, CLASS_NAME + "setJMSReportbitAndReplyToQueue(jmsMessage) entry" );
		Object replyToQueue = null;
		int reportOpts = REPORT_OPTIONS;
		try{
			if (jmsMessage != null && jmsDestination != null){
				replyToQueue = ReflectionUtils.invokeMethodOnObject(jmsMessage, "getJMSReplyTo", new Class[0], new Object[0]);
				
				if (replyToQueue == null){
					ReflectionUtils.invokeMethodOnObject(jmsMessage, "setJMSReplyTo", new Class[] { CLS_Destination }, new Object[] { jmsDestination });
				}
				// Kept in its own try block, so a failure on the report property is logged on its
				// own. By then the reply-to step has already taken effect.
				try{
					Integer reportOptions = (Integer) ReflectionUtils.invokeMethodOnObject(jmsMessage, "getIntProperty", new Class[] { String.class }, new Object[] { "JMS_IBM_MQMD_Report" });
					// The application's report bits are kept by the OR. For example, an existing
					// value of 0x100 gives REPORT_OPTIONS | 0x100. A value of 0 leaves just
					// REPORT_OPTIONS.
					if (reportOptions != null && reportOptions.intValue() != 0){
						reportOpts |=reportOptions.intValue();
					}
					ReflectionUtils.invokeMethodOnObject(jmsMessage, "setIntProperty", new Class[] { String.class, int.class }, new Object[] { "JMS_IBM_MQMD_Report", new Integer(reportOpts) });
				} catch (Exception e) {
					logger.warn("Failed to get JMS report options");
					logger.debug(e);
				}
	        }
		}
	    catch (Exception e) 
	    {
	 	   logger.warn (kModule, CLASS_NAME + "setJMSReportbitAndReplyToQueue(jmsMessage) ", e);
	 	   logger.debug(e);
	    }
	    
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "setJMSReportbitAndReplyToQueue(jmsMessage) exit" );
		}
	}

	
	/**
	 * Sets a boolean property on a destination by reflection. A null destination leaves it
	 * unchanged, and a failed call only logs a warning.
	 */
	public static void setJMSDestinationBooleanProperty (Object  jmsDestination, String propertyName, boolean propertyValue)
	{
		if (logger.isDebugEnabled (kModule))
			logger.debug (kModule, CLASS_NAME + "setJMSDestinationBooleanProperty(jmsDestination,propertyName,propertyValue) entry" );
		try{
			if (jmsDestination != null){
				ReflectionUtils.invokeMethodOnObject(jmsDestination, "setBooleanProperty", new Class[] { String.class, boolean.class }, 
						new Object[] {propertyName, new Boolean(propertyValue) });
	        }
		}
	    catch (Exception e) 
	    {
	 	   logger.warn (kModule, CLASS_NAME + "setJMSDestinationBooleanProperty(jmsDestination,propertyName,propertyValue) ", e);
	 	   
	    }
	    
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "setJMSDestinationBooleanProperty(jmsDestination,propertyName,propertyValue) exit" );
		}
	}
	
	/**
	 * Returns the plain queue name for the four MQ destination classes named below. Any other
	 * class, a null destination or a failure gives null.
	 */
	public static String getJMSDestinationName (Object  jmsDestination)
	{
		if (logger.isDebugEnabled (kModule))
			logger.debug (kModule, CLASS_NAME + "getJMSDestinationName(jmsDestination) entry" );
		
		String jmsDestinationName = null;
	    try	    
	    {
	        if (jmsDestination != null)
	        {
	        	Class<? extends Object> jmsDestinationClass = jmsDestination.getClass();
	        	String jmsDestinationClassName = jmsDestinationClass.getName();
	        	
	        	if (jmsDestinationClassName.equals("com.ibm.mq.jms.MQDestination") || jmsDestinationClassName.equals("com.ibm.mq.jms.MQQueue") || jmsDestinationClassName.equals("com.ibm.msg.client.jms.admin.JmsDestinationImpl") || jmsDestinationClassName.equals("com.ibm.msg.client.jms.admin.JmsJndiDestinationImpl")) {
	        		jmsDestinationName = (String) CAQueueUtils.invokeMethodOnObject(jmsDestination, "getQueueName", new Class[0], new Object[0]);
	        		 if(jmsDestinationName.contains("mdWriteEnabled")){
	        			 jmsDestinationName = jmsDestinationName.substring(9, jmsDestinationName.indexOf("?"));
	        		 }else{
	        			jmsDestinationName = jmsDestinationName.replace("queue:", "").replaceAll("/", "");
	        		 }
		        }
	        }
	    }
	    catch (Exception e) 
	    {
	 	   logger.warn (kModule, CLASS_NAME + "getJMSDestinationName(jmsDestination) ", e);
	    }
	    
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "getJMSDestinationName(jmsDestination) jmsDestinationName " + jmsDestinationName);
			logger.debug (kModule, CLASS_NAME + "getJMSDestinationName(jmsDestination) exit" );
		}
		return (jmsDestinationName);
	}

	
	
	
	/**
	 * Delegates to CAMQUtils.getJMSObjectProperties. It returns null when the object is null or
	 * when that call throws.
	 */
	public static Map<Object, Object> getJMSPropertiesObject (Object  jmsObject, Object jmsDestination)
	{
		if (logger.isDebugEnabled (kModule))
	    {
	        logger.debug (kModule, CLASS_NAME + "getJMSPropertiesObject(jmsObject) entry" );
	    }
		
		Map<Object, Object> jmsProperties = null;
	    
	    try
	    {
	        if (jmsObject != null)
	        {
	        	jmsProperties = CAMQUtils.getJMSObjectProperties (jmsObject, jmsDestination);
	        }
	    }
	    catch (Exception e) 
	    {
	 	   logger.warn (kModule, CLASS_NAME + "getJMSPropertiesObject(jmsObject) ", e);	 
	 	   
	    }
	    
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "getJMSPropertiesObject(jmsObject) jmsProperties " + jmsProperties);
			logger.debug (kModule, CLASS_NAME + "getJMSPropertiesObject(jmsObject) exit" );
		}
		
	    return (jmsProperties);
	}
	
	
	/**
	 * Finds the session inside an MQ JMS producer or consumer wrapper. The wrapper's superclass
	 * holds the commonProducer or commonConsumer field, and that object's superclass holds the
	 * session field. Any other class, a null inner object or a reflection failure gives null.
	 */
	public static Object getJMSSessionObject (Object  jmsObject)
	{
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "getJMSSessionObject(jmsObject) entry" );
		}
		
		Object jmsSessionObject = null;
	    
	    try
	    {
	        if (jmsObject != null)
	        {
	    		String jmsObjectClassName = jmsObject.getClass().getName();
	        	if (jmsObjectClassName.equals("com.ibm.mq.jms.MQMessageProducer") || jmsObjectClassName.equals("com.ibm.mq.jms.MQQueueSender")) {
	        		Object jmsMessageProducerObject = ReflectionUtils.getFieldValueOfObject(jmsObject.getClass().getSuperclass(), jmsObject, "commonProducer");

	        		if (jmsMessageProducerObject != null) {
						jmsSessionObject = ReflectionUtils.getFieldValueOfObject (jmsMessageProducerObject.getClass().getSuperclass(), jmsMessageProducerObject, "session");
	        		}
	        	} else if (jmsObjectClassName.equals("com.ibm.mq.jms.MQMessageConsumer") || jmsObjectClassName.equals("com.ibm.mq.jms.MQQueueReceiver")) {			
	        		Object jmsMessageConsumerObject = ReflectionUtils.getFieldValueOfObject(jmsObject.getClass().getSuperclass(), jmsObject, "commonConsumer");

	        		if (jmsMessageConsumerObject != null) {
						jmsSessionObject = ReflectionUtils.getFieldValueOfObject (jmsMessageConsumerObject.getClass().getSuperclass(), jmsMessageConsumerObject, "session");
	        		}
	        	}
			}
	    }
	    catch (Exception e) 
	    {
	 	   logger.warn (kModule, CLASS_NAME + "getJMSSessionObject(jmsObject) ", e);	 	   
	    }
	    
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "getJMSSessionObject(jmsObject) exit" );
		}
		
	    return (jmsSessionObject);
	}

	/**
	 * Reads the destination behind an MQ JMS producer or consumer, using a field name that depends
	 * on the inner object's class. A queue sender uses queue, a generic producer uses destination
	 * and a queue receiver uses queue. Any other inner class gives null.
	 */
	public static Object getJMSDestinationObject (Object  jmsObject)
	{
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "getJMSDestinationObject(jmsObject) entry" );
		}
		
		Object jmsDestinationObject = null;

	    try
	    {
	        if (jmsObject != null)
	        {
	    		String jmsObjectClassName = jmsObject.getClass().getName();
	    		
	        	if (jmsObjectClassName.equals("com.ibm.mq.jms.MQMessageProducer") || jmsObjectClassName.equals("com.ibm.mq.jms.MQQueueSender")) {
	        		Object jmsMessageProducerObject = ReflectionUtils.getFieldValueOfObject(jmsObject.getClass().getSuperclass(), jmsObject, "commonProducer");
					// A null commonProducer ends in the generic catch below, so the result stays
					// null.
					String jmsMessageProducerClassName= jmsMessageProducerObject.getClass().getName();
					if(jmsMessageProducerClassName.equals("com.ibm.msg.client.jms.internal.JmsQueueSenderImpl")){
						jmsDestinationObject = ReflectionUtils.getFieldValueOfObject (jmsMessageProducerObject.getClass(), jmsMessageProducerObject, "queue");
					}else if (jmsMessageProducerClassName.equals("com.ibm.msg.client.jms.internal.JmsMessageProducerImpl")){
						jmsDestinationObject = ReflectionUtils.getFieldValueOfObject (jmsMessageProducerObject.getClass(), jmsMessageProducerObject, "destination");
					}
	        	} else if (jmsObjectClassName.equals("com.ibm.mq.jms.MQMessageConsumer") || jmsObjectClassName.equals("com.ibm.mq.jms.MQQueueReceiver")) {
	

	        		Object jmsMessageConsumerObject = ReflectionUtils.getFieldValueOfObject(jmsObject.getClass().getSuperclass(), jmsObject, "commonConsumer");
	        		
	        		String jmsMessageConsumerClassName = null;
	        		if (jmsMessageConsumerObject != null)
	        			jmsMessageConsumerClassName = jmsMessageConsumerObject.getClass().getName();
					
	        		if (jmsMessageConsumerClassName !=null && jmsMessageConsumerClassName.equals("com.ibm.msg.client.jms.internal.JmsQueueReceiverImpl")) {
						jmsDestinationObject = ReflectionUtils.getFieldValueOfObject(jmsMessageConsumerObject.getClass(), jmsMessageConsumerObject, "queue");
	        		}

	        	}
			}
		} catch (NoSuchFieldException nsfEx) {
			// A missing field is logged with its message only, without the stack trace that the
			// generic catch logs.
			jmsDestinationObject = null;
			logger.warn(kModule, CLASS_NAME
					+ "getJMSDestinationObject(jmsObject) " + nsfEx.getMessage());
	    }
	    catch (Exception e) 
	    {
	 	   logger.warn (kModule, CLASS_NAME + "getJMSDestinationObject(jmsObject) ", e);	 	 
	 	   
	    }
	    
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "getJMSDestinationObject(jmsObject) jmsDestinationObject " + jmsDestinationObject);
			logger.debug (kModule, CLASS_NAME + "getJMSDestinationObject(jmsObject) exit" );
		}
		
	    return (jmsDestinationObject);
	}

	/**
	 * Get mq correlation ID
	 * @param mqMessage
	 * @return
	 */
		
	public static String getMQCorrelationID (Object  mqMessage)
	{
		if (logger.isDebugEnabled (kModule))
			logger.debug (kModule, CLASS_NAME + "getMQCorrelationID(mqMessage) entry" );

		String noMatchWildcard = "000000000000000000000000000000000000000000000000";
		String  correlationID = noMatchWildcard;
		    
		// mqMessage must not be null, because getClass and getSuperclass run before the try and a
		// null message therefore throws to the caller.
		Class<? extends Object> mqMessageClass = mqMessage.getClass();

		// If the string returned by getName() is "com.ibm.mq.MQMessage" or its parent class is "com.ibm.mq.MQMsg2" then use the parent class  
		if (mqMessageClass.getName().equals("com.ibm.mq.MQMessage") || (mqMessageClass.getSuperclass().getName().equals("com.ibm.mq.MQMsg2"))) {
			mqMessageClass = mqMessageClass.getSuperclass();
		} 

	    try 
	    {
 
			// MQMsg2 forms expose the ID through getCorrelationId. The MQMD form below reads the
			// correlationId field directly instead.
			if (mqMessageClass.getName().equals("com.ibm.mq.MQMsg2")) {
				// getBytes applies Java serialization, so the hex dump carries stream header and
				// type data ahead of the ID bytes. Only the last 48 hex digits are kept: a dump of
				// N digits is cut from N - 48, so for N = 100 it starts at index 52.
				String corrID = getHexId(getBytes(ReflectionUtils.invokeMethodOnObject(mqMessage, "getCorrelationId", new Class[0], new Object[0])));
				int length = 0;
				if (corrID != null) {
					// A dump shorter than 48 digits gives a negative start index, and substring
					// then throws. The catch logs this and the 48-zero default is returned.
					length = corrID.length() - 48;
					correlationID = corrID.substring(length, corrID.length());
				}

				if (logger.isDebugEnabled(kModule)) {
					logger.debug(kModule, "MQMsg2 correlationID: " + correlationID);
				}
			} else if (mqMessageClass.getName().equals("com.ibm.mq.MQMD")) {

				// A null field makes getHexId return null, and the length call then throws. The
				// catch turns this into the default ID.
				String corrID = getHexId(getBytes(CAQueueUtils.getFieldValueOfObject(mqMessageClass, mqMessage, "correlationId")));
				int length = corrID.length() - 48;
				correlationID = corrID.substring(length, corrID.length());

				if (logger.isDebugEnabled(kModule)) {
					logger.debug(kModule, "MQMessage correlationID: " + correlationID);
				}
			}
		}
	    catch (Exception e) 
	    {
	 	   logger.warn (kModule, CLASS_NAME + "getMQCorrelationID(mqMessage) ", e);
	 	   
	    }
	    
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "getMQCorrelationID(mqMessage) exit" );
		}

		if (correlationID == null) {
			correlationID = noMatchWildcard;
		}
	    return (correlationID.toUpperCase());
	}

	/**
	 * Get mq message id
	 * @param mqMessage
	 * @return
	 */
		
	public static String getMQMessageID (Object  mqMessage)
	{
		if (logger.isDebugEnabled (kModule))
			logger.debug (kModule, CLASS_NAME + "getMQMessageID(mqMessage) entry" );

		String noMatchWildcard = "000000000000000000000000000000000000000000000000";
		String  messageID = noMatchWildcard;

		    
		// Same class narrowing, the same last-48-digit rule and the same non-null precondition as
		// getMQCorrelationID, here applied to the message ID.
		Class<? extends Object> mqMessageClass = mqMessage.getClass();
		if (mqMessageClass.getName().equals("com.ibm.mq.MQMessage") || (mqMessageClass.getSuperclass().getName().equals("com.ibm.mq.MQMsg2"))) {
			mqMessageClass = mqMessageClass.getSuperclass();
		}

	    try 
	    {
			if (mqMessageClass.getName().equals("com.ibm.mq.MQMsg2")) {
				String msgID = getHexId(getBytes(ReflectionUtils.invokeMethodOnObject(mqMessage, "getMessageId", new Class[0], new Object[0])));
				int length = 0;
				if (msgID != null) {
					length = msgID.length() - 48;
					messageID = msgID.substring(length, msgID.length());
				}

				if (logger.isDebugEnabled(kModule)) {
					logger.debug(kModule, "MQMsg2 messageID: " + messageID);
				}
			} else if (mqMessageClass.getName().equals("com.ibm.mq.MQMD")) {

				String MsgID = getHexId(getBytes(CAQueueUtils.getFieldValueOfObject(mqMessageClass, mqMessage, "messageId")));
				int length = MsgID.length() - 48;
				messageID = MsgID.substring(length, MsgID.length());

				if (logger.isDebugEnabled(kModule)) {
					logger.debug(kModule, "MQMessage messageID: " + messageID);
				}
			}
		}
	    catch (Exception e) 
	    {
	 	   logger.warn (kModule, CLASS_NAME + "getMQMessageID(mqMessage) ", e);
	 	   
	    }
	    
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "getMQMessageID(mqMessage) exit" );
		}
		
		if (messageID == null) {
			messageID = noMatchWildcard;
		}
	    return (messageID.toUpperCase());
	}

	/**
	 * Set the privileged report bits in the MQMD of the message
	 * @param mqMessage
	 */
	public static void setReportbitAndReplyToQueue (Object  mqMessage)
	{
		if (logger.isDebugEnabled (kModule))
			logger.debug (kModule, CLASS_NAME + "setReportbitAndReplyToQueue(mqMessage) entry" );
		String replyToQueue = null;
		int reportOpts = REPORT_OPTIONS;
		
		// Narrows MQMessage and direct MQMsg2 subclasses to their superclass, so the branches
		// below only test for the MQMsg2 or MQMD name. Any other class matches neither branch and
		// is left unchanged.
		Class mqMessageClass = mqMessage.getClass();
		if (mqMessageClass.getName().equals("com.ibm.mq.MQMessage") || (mqMessageClass.getSuperclass().getName().equals("com.ibm.mq.MQMsg2"))) {
			mqMessageClass = mqMessageClass.getSuperclass();
		}

		try{
			if (mqMessageClass.getName().equals("com.ibm.mq.MQMsg2")) {
				replyToQueue = (String) ReflectionUtils.invokeMethodOnObject(mqMessage, "getReplyToQueueName", new Class[0], new Object[0]);
				// A null, blank or CA_WILY_REPLY_NONE reply-to name is replaced by
				// SYSTEM.ADMIN.ACTIVITY.QUEUE, and any other application reply-to queue is left
				// alone. The assignment inside the condition trims the value before the equality
				// test.
				if (replyToQueue == null || ((replyToQueue = replyToQueue.trim()).length() == 0) || "CA_WILY_REPLY_NONE".equals(replyToQueue)) {
					ReflectionUtils.invokeMethodOnObject(mqMessage, "setReplyToQueueName", new Class[] { String.class }, new Object[] { "SYSTEM.ADMIN.ACTIVITY.QUEUE" });
				}

				// The OR keeps the application's own report options and adds REPORT_OPTIONS. A
				// null from getReport would throw on unboxing and end in the catch, leaving the
				// report unchanged.
				reportOpts |=((Integer) ReflectionUtils.invokeMethodOnObject(mqMessage, "getReport", new Class[0], new Object[0])).intValue();
				ReflectionUtils.invokeMethodOnObject(mqMessage, "setReport", new Class[] { int.class }, new Object[] { new Integer(reportOpts) });
				
				// When extractUserid is on, a non-blank user ID is only logged at info level. The
				// message itself is not changed.
				if (TraceProperties.extractUserid) {
					String sUserId = (String) ReflectionUtils.invokeMethodOnObject(mqMessage, "getUserId", new Class[0], new Object[0]);
					if (sUserId != null && ((sUserId = sUserId.trim()).length() > 0)){
						logger.info(kModule, "UserId: " +sUserId);
					}
				}
			} else if (mqMessageClass.getName().equals("com.ibm.mq.MQMD")) {
				// The MQMD branch works on public fields directly. Unlike the MQMsg2 branch, it
				// replaces only a null or blank reply-to name, not CA_WILY_REPLY_NONE.
				replyToQueue = (String) CAQueueUtils.getFieldValueOfObject(mqMessageClass, mqMessage, "replyToQueueName");

				if (replyToQueue == null || replyToQueue.trim().length() == 0) {
					CAQueueUtils.setFieldValueOfObject(mqMessageClass,mqMessage, "replyToQueueName", "SYSTEM.ADMIN.ACTIVITY.QUEUE");
				}
				reportOpts |= ((Integer)CAQueueUtils.getFieldValueOfObject(mqMessageClass,mqMessage, "report")).intValue();
				CAQueueUtils.setFieldValueOfObject(mqMessageClass,mqMessage, "report", reportOpts);
				if (TraceProperties.extractUserid) {
					String sUserId = (String) CAQueueUtils.getFieldValueOfObject(mqMessageClass, mqMessage, "userId");
					if (sUserId != null && ((sUserId = sUserId.trim()).length() > 0)){
						logger.info(kModule, "UserId: " +sUserId);
					}
				}
			}
	    } catch (Exception e) 
	    {
	 	   logger.warn (kModule, CLASS_NAME + "setReportbitAndReplyToQueue(mqMessage) ", e);
	    }
	    
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "setReportbitAndReplyToQueue(mqMessage) exit" );
		}
	}
	
	/**
	 * Set the user Id of the message. This userID helps to identify the wily created messages
	 * @param mqMessage
	 */
	public static void setMessageUserID (Object  mqMessage)
	{
		if (logger.isDebugEnabled (kModule))
			logger.debug (kModule, CLASS_NAME + "setMessageUserID(mqMessage) entry" );
			// This marker overwrites the message's user ID, through setUserId on MQMsg2 forms or
			// the userId field on MQMD. Other classes are left unchanged, and a null message
			// throws before the try.
			String userID = "CA_WILY";

			Class mqMessageClass = mqMessage.getClass();
			if (mqMessageClass.getName().equals("com.ibm.mq.MQMessage") || (mqMessageClass.getSuperclass().getName().equals("com.ibm.mq.MQMsg2"))) {
				mqMessageClass = mqMessageClass.getSuperclass();
			}

			try {
				if (mqMessageClass.getName().equals("com.ibm.mq.MQMsg2")) {
					ReflectionUtils.invokeMethodOnObject(mqMessage, "setUserId", new Class[] { String.class }, new Object[] { userID });
				} else if (mqMessageClass.getName().equals("com.ibm.mq.MQMD")) {
					CAQueueUtils.setFieldValueOfObject(mqMessageClass,mqMessage, "userId", userID);
				}
			} catch (Exception e) {
				logger.warn(kModule, CLASS_NAME + "setMessageUserID(mqMessage) ", e);
			}

		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "setMessageUserID(mqMessage) exit" );
		}
	}
	
	/**
	 * This getter and the ones after it each ask QueueRepository for the cached QueueVO of the
	 * queue and return one attribute. The initial -1 or null is always replaced, and a null
	 * QueueVO would make the call throw.
	 */
	public static int getAliasBaseQueueType (Object mqQueue, String qName)
	{
		int baseQueueType = -1;
	    QueueVO queueVO    = QueueRepository.getQueueVO(mqQueue, qName);
	    baseQueueType = queueVO.getBaseQueueType();
		return baseQueueType;
	}
	
	public static int getAliasBaseQueueDefinitionType (Object mqQueue, String qName)
	{
		int baseQueueDefType = -1;
	    QueueVO queueVO    = QueueRepository.getQueueVO(mqQueue, qName);
	    baseQueueDefType = queueVO.getBaseQueueDefinitionType();
		return baseQueueDefType;
	}

	public static String getAliasBaseQueueName (Object mqQueue, String qName)
	{
		String baseQueueName = null;
	    QueueVO queueVO    = QueueRepository.getQueueVO(mqQueue, qName);
	    baseQueueName = queueVO.getBaseQueueName();
		return baseQueueName;
	}
	
	public static int getQueueDefinitionType (Object mqQueue, String qName)
	{
		int queueDefType = -1;
	    QueueVO queueVO    = QueueRepository.getQueueVO(mqQueue, qName);
	    queueDefType = queueVO.getQueueDefinitionType();
		return queueDefType;
	}
	
	public static int getQueueType (Object mqQueue, String qName)
	{
		int queueType = -1;
	    QueueVO queueVO    = QueueRepository.getQueueVO(mqQueue, qName);
	    queueType = queueVO.getQueueType();
		return queueType;
	}
	
	public static String getQueueManagerName (Object mqQueue)
	{
		String qmName = null;
		 // Looks up with a null queue name, so the result depends on how QueueRepository keys the
		 // queue object alone.
		 QueueVO queueVO    = QueueRepository.getQueueVO(mqQueue, null);
		 qmName = queueVO.getQmName();
		return qmName;
	}
	
	/**
	 * Picks one lookup from the inputs that are present. A properties map is used first, then a
	 * queue object, then a queue manager together with the queue name. If all three are null, the
	 * result is null.
	 */
	public static QueueVO getQueueVO (Object mqQueue, Object mqQueueManager, String queueName, Map<Object, Object> props )
	{
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "getQueueVO(mqQueue, mqQueueManager, queueName, props) entry" );
		}
		QueueVO queueVO    = null;
		if (props != null)
		{
			queueVO = QueueRepository.getQueueVO(mqQueue, queueName, props);
		}
		else if (mqQueue != null)
		{
			queueVO = QueueRepository.getQueueVO(mqQueue, queueName);
		}
		else if (mqQueueManager != null)
		{
			queueVO = QueueManagerRepository.getQueueVO (mqQueueManager, queueName);
		}
		
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "getQueueVO(mqQueue, mqQueueManager, queueName, props) queueVO " + queueVO);
			logger.debug (kModule, CLASS_NAME + "getQueueVO(mqQueue, mqQueueManager, queueName, props) exit" );
		}
		
		return queueVO;
	}
	
	/**
	 * A topic gets its queue manager through CAMQUtils.getDestinationInfoFromSession, and any
	 * other destination has it read from its mgr field. Null input or a failure gives null.
	 */
	public static Object getQueueManager (Object mqQueue)
	{
		if (logger.isDebugEnabled (kModule))
			logger.debug (kModule, CLASS_NAME + "getQueueManager(mqQueue) entry" );
			
		Object qm = null;
		if (mqQueue == null)
		{
			return qm;
		}
		
		try
		{
			if (mqQueue.getClass().getName().equals("com.ibm.mq.MQTopic")){
				qm = CAMQUtils.getDestinationInfoFromSession (mqQueue);
			}else{
				qm = ReflectionUtils.getFieldValueOfObject (mqQueue.getClass(), mqQueue, "mgr");
			}
		}
		catch (Exception e)
		{
			logger.warn (kModule, CLASS_NAME + "getQueueManager(mqQueue) ", e);
		}

		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "getQueueManager(mqQueue) qm " + qm );
			logger.debug (kModule, CLASS_NAME + "getQueueManager(mqQueue) exit" );
		}
		
		return qm;		
	}
	
	public static String getQMName (Object mqQueueManager)
	{
		// Resolves the name through the QMRepository cache. A null QMVO would make this call throw
		// to the caller.
		QMVO qmVO = QMRepository.getQMVO(mqQueueManager);
		return qmVO.getQMName();
	}

	/**
	 * Reads the queue object's name field and trims the surrounding blanks. Null input or a
	 * failure gives null.
	 */
	public static String getQueueName (Object mqQueue)
	{
		if (logger.isDebugEnabled (kModule))
			logger.debug (kModule, CLASS_NAME + "getQueueName(mqQueue) entry" );

		String qName = null;
		if (mqQueue == null)
		{
			return qName;
		}
		
		try
		{
			qName = (String) CAQueueUtils.getFieldValueOfObject(mqQueue.getClass(), mqQueue, "name");
			qName = (qName != null) ? qName.trim () : qName;
		}
		catch (Exception e)
		{
			logger.warn (kModule, CLASS_NAME + "getQueueName(mqQueue) ", e);
		}
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "getQueueName(mqQueue) qName " + qName );
			logger.debug (kModule, CLASS_NAME + "getQueueName(mqQueue) exit" );
		}
		
		return qName;		
	}


	/**
	 * Builds an activity-report MQ message for a traced message. The traced message ID becomes its
	 * correlation ID: objMessageID when it is given, otherwise the ID read from the message. A
	 * text body records the put time, queue manager, queue, user and expiry. If any step fails,
	 * the result is null and putDummyMessage then does nothing.
	 */
	public static Object createDummyMessage (QueueVO queueVO, Object mqMessage, Object objMessageID)
	{
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "createDummyMessage(queueVO, mqMessage, objMessageID) entry" );
		}
		
		Object dummyMQMessage = null;
		Object arrMessageId = objMessageID;
		String sUserId = "";
		long lPutDateTime = 0;
		// Defaults that stay in place when neither class branch matches: put time 0, an empty user
		// ID and an expiry of -1.
		int expiryTime = -1;

		try{
			Class mqMessageClass = mqMessage.getClass();
			if (mqMessageClass.getName().equals("com.ibm.mq.MQMessage") || (mqMessageClass.getSuperclass().getName().equals("com.ibm.mq.MQMsg2"))) {
				mqMessageClass = mqMessageClass.getSuperclass();
			}

			if (mqMessageClass.getName().equals("com.ibm.mq.MQMsg2")) {
				if (arrMessageId == null) {
					arrMessageId = ReflectionUtils.invokeMethodOnObject(mqMessage, "getMessageId", new Class[0], new Object[0]);
				}
				sUserId = (String) ReflectionUtils.invokeMethodOnObject(mqMessage, "getUserId", new Class[0], new Object[0]);
				sUserId = (sUserId != null) ? sUserId.trim() : sUserId;
				expiryTime = ((Integer) ReflectionUtils.invokeMethodOnObject(mqMessage, "getExpiry", new Class[0], new Object[0])).intValue();
				lPutDateTime = ((Long) ReflectionUtils.invokeMethodOnObject(mqMessage, "getPutTimeMillis", new Class[0], new Object[0])).longValue();
			} else if (mqMessageClass.getName().equals("com.ibm.mq.MQMD")) {

				if (arrMessageId == null) {
					arrMessageId = CAQueueUtils.getFieldValueOfObject(mqMessage.getClass(), mqMessage, "messageId");
				}

				sUserId = (String) CAQueueUtils.getFieldValueOfObject(mqMessage.getClass(), mqMessage, "userId");
				sUserId = (sUserId != null) ? sUserId.trim() : sUserId;
				expiryTime = ((Integer) CAQueueUtils.getFieldValueOfObject(mqMessage.getClass(), mqMessage, "expiry")).intValue();
				GregorianCalendar calendar = (GregorianCalendar) CAQueueUtils.getFieldValueOfObject(mqMessage.getClass(), mqMessage, "putDateTime");
				// A null putDateTime keeps the default put time of 0.
				lPutDateTime = calendar == null ? lPutDateTime : calendar.getTimeInMillis();
			}

			// Re-resolves CLS_MQMessage from the application's class loader when the message is
			// not of it. The MQMessage class must be the one the application's queue manager can
			// accept in put().
			if (CLS_MQMessage == null || !CLS_MQMessage.isInstance(mqMessage)) {
				CLS_MQMessage = Class.forName("com.ibm.mq.MQMessage", false,
						mqMessage.getClass().getClassLoader());
			}
			// putDummyMessage uses this same shared CLS_MQMessage as the put parameter type, so it
			// has to run after this method has resolved the class for the same loader.
			dummyMQMessage = CLS_MQMessage.newInstance();
			CAQueueUtils.setFieldValueOfObject(dummyMQMessage.getClass(),
					dummyMQMessage, "correlationId", arrMessageId);
			// Persistence 0 and the format "MQSTR   " are written straight into the fields. The
			// trailing blanks pad the format name to the eight characters that an MQMD format
			// field holds.
			CAQueueUtils.setFieldValueOfObject(dummyMQMessage.getClass(),
					dummyMQMessage, "persistence", 0);
			CAQueueUtils
					.setFieldValueOfObject(dummyMQMessage.getClass(),
							dummyMQMessage, "format", "MQSTR   ");

			// The body is a ||-separated key=value list, for example
			// APPLICATION_NAME=CA_WILY_MQPP||PUT_DATE_TIME=992800000||QUEUE_MANAGER_NAME=QM1||QUEUE_NAME=Q1||USER_ID=app||MESSAGE_EXPIRY=-1.
			// The put time has first been shifted by convertTimeinMillisToGMT.
			ReflectionUtils
					.invokeMethodOnObject(
							dummyMQMessage,
							"writeString",
							new Class[] { String.class },
							new Object[] { "APPLICATION_NAME=CA_WILY_MQPP||PUT_DATE_TIME="
									+ convertTimeinMillisToGMT(lPutDateTime) + "||"
									+ "QUEUE_MANAGER_NAME" + "="
									+ queueVO.getQmName()
									+ "||" + "QUEUE_NAME" + "="
									+ queueVO.getQueueName() + "||"
									+ "USER_ID" + "=" + sUserId
									+ "||" + "MESSAGE_EXPIRY" + "="
									+ String.valueOf(expiryTime)});
		} catch (Exception e) {
			logger.warn(kModule, CLASS_NAME
					+ "createDummyMessage(queueVO, mqMessage, objMessageID) ", e);
		}

		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "createDummyMessage(queueVO, mqMessage, objMessageID) dummyMQMessage " +  dummyMQMessage );
			logger.debug (kModule,  CLASS_NAME + "createDummyMessage(queueVO, mqMessage, objMessageID) exit" );
		}
		
		return dummyMQMessage;
	}
	
	
	/**
	 * Puts a message built by createDummyMessage on SYSTEM.ADMIN.ACTIVITY.QUEUE of the given queue
	 * manager. The queue is opened with Q_OPEN_OPTIONS on first use and reused from
	 * qmActivityQueues afterwards. A null message returns at once.
	 */
	public static void putDummyMessage (Object mqQueueManager, Object dummyMQMessage)
	{
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "putDummyMessage(mqQueueManager, dummyMQMessage) entry" );
		}
		
		if (dummyMQMessage == null)
		{
			if (logger.isDebugEnabled (kModule))
				logger.debug (kModule, CLASS_NAME + "putDummyMessage(mqQueueManager, dummyMQMessage) Input dummy MQ message is NULL");
			return;
		}
		
		Object activityQueue;
		try
		{
			// The map's lock is held from the lookup to the put, so only one thread opens the
			// queue of a queue manager.
			synchronized (qmActivityQueues) {
				activityQueue 	= qmActivityQueues.get (mqQueueManager);
				if (activityQueue == null)
				{
					// If opening fails, accessQueueOnQueueManager returns null and the null is
					// cached. The put below then fails and is logged.
					activityQueue = accessQueueOnQueueManager (mqQueueManager, "SYSTEM.ADMIN.ACTIVITY.QUEUE", Q_OPEN_OPTIONS);
					qmActivityQueues.put (mqQueueManager, activityQueue);
				}
			}

			// Put the dummy MQ message on activity queue
			ReflectionUtils.invokeMethodOnObject (activityQueue, "put", new Class[] { CLS_MQMessage }, new Object [] {dummyMQMessage });
		}
		catch (Exception e)
		{
			logger.warn (kModule, CLASS_NAME + "putDummyMessage(mqQueueManager, dummyMQMessage) ", e);
		}
		
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "putDummyMessage(mqQueueManager, dummyMQMessage) exit" );
		}

	}
	
	
	/**
	 * JMS counterpart of createDummyMessage. It creates a text message on the given session,
	 * copies the traced message's JMSMessageID into its JMSCorrelationID and writes a body in the
	 * same style but without a user ID. If any step fails, the result is null.
	 */
	public static Object createDummyJMSMessage (QueueVO queueVO, Object jmsMessage, Object jmsSessionObject, long timeToLive)
	{
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "createDummyMessage(queueVO, jmsMessage, jmsSessionObject, timeToLive) entry" );
		}
		Object dummyJMSMessage = null;
		Object jmsMessageId = null;
		long lPutDateTime = 0;
		MQClassLoaderUtil.initialize (Thread.currentThread().getContextClassLoader());
		
		try{
			jmsMessageId = (String) ReflectionUtils.invokeMethodOnObject(jmsMessage, "getJMSMessageID", new Class[0], new Object[0]);
			lPutDateTime = ((Long) ReflectionUtils.invokeMethodOnObject(jmsMessage, "getJMSTimestamp", new Class[0], new Object[0])).longValue();

			
			// The time-to-live is converted only for the text body. A value of 0 or less becomes
			// -1; otherwise it is (ttl + 100) / 100 with integer division, so 5000 gives 51 and 1
			// gives 1. The caller's own timeToLive, not this value, is what sendDummyMessage
			// receives.
			if (timeToLive <= 0) {
				timeToLive = -1L;
			} else {
				timeToLive = (timeToLive + 100) / 100;
			}
			
			dummyJMSMessage = ReflectionUtils.invokeMethodOnObject(jmsSessionObject, "createTextMessage", new Class[0], new Object[0]);
			ReflectionUtils.invokeMethodOnObject(dummyJMSMessage, "setJMSCorrelationID", new Class[] { String.class }, new Object[] { jmsMessageId });

	        // Non-persistent delivery mode
	        ReflectionUtils.invokeMethodOnObject(dummyJMSMessage, "setJMSDeliveryMode", new Class[] { int.class }, new Object[] { new Integer(1) });
	      
	       // Text message body
	        ReflectionUtils.invokeMethodOnObject(dummyJMSMessage, "setText", new Class[] { String.class }, new Object[] { "APPLICATION_NAME=CA_WILY_MQPP||PUT_DATE_TIME="
									+ convertTimeinMillisToGMT(lPutDateTime) + "||"
									+ "QUEUE_MANAGER_NAME" + "="
									+ queueVO.getQmName()
									+ "||" + "QUEUE_NAME" + "="
									+ queueVO.getQueueName() + "||" 
									+ "MESSAGE_EXPIRY" + "="
									+ String.valueOf(timeToLive)});
			
		}
		
		catch (Exception e)
		{
			logger.warn (kModule, CLASS_NAME + "createDummyMessage(queueVO, jmsMessage, jmsSessionObject, timeToLive) ", e);
		}

		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule,  CLASS_NAME + "createDummyMessage(queueVO, jmsMessage, jmsSessionObject, timeToLive) exit" );
		}

		return dummyJMSMessage;
	}

	
	/**
	 * Sends a dummy JMS message to SYSTEM.ADMIN.ACTIVITY.QUEUE using a producer cached per
	 * session, which is created on first use under the map's lock. A failed creation stores null,
	 * so get returns null on the next call and creation is tried again.
	 */
	public static void sendDummyMessage (Object jmsSession, Object dummyJMSMessage, long timeToLive) 
	{
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "sendDummyMessage(jmsMessageProducer, dummyJMSMessage, timeToLive) entry" );
		}
		
		if (dummyJMSMessage == null)
		{
			if (logger.isDebugEnabled (kModule))
				logger.debug (kModule, CLASS_NAME + "sendDummyMessage(jmsMessageProducer, dummyJMSMessage, timeToLive) Input dummy JMS message is NULL");
			return;
		}

		Object activityMessageProducer;
		
		try
		{
			synchronized (sessionMessageProducers) {
				activityMessageProducer 	= sessionMessageProducers.get (jmsSession);
				if (activityMessageProducer == null)
				{
					activityMessageProducer = createMessageProducer(jmsSession, "SYSTEM.ADMIN.ACTIVITY.QUEUE" );
					sessionMessageProducers.put (jmsSession, activityMessageProducer);
				}
			}
			
			// Re-resolves CLS_Message from the dummy message's class loader when the held class is
			// not a supertype of that message. The send method lookup then uses the
			// javax.jms.Message that the producer's classes see.
			if (!CLS_Message.isAssignableFrom(dummyJMSMessage.getClass())) {
				CLS_Message = Class.forName("javax.jms.Message", false, dummyJMSMessage.getClass().getClassLoader());
			} 
						
			// Send the dummy JMS message on activity queue
			if(activityMessageProducer != null){
		        // The arguments are send(message, deliveryMode, priority, timeToLive): 1 is
		        // non-persistent delivery, 4 is the JMS default priority and the time-to-live is
		        // in milliseconds. A null producer skips the send without logging anything.
		        ReflectionUtils.invokeMethodOnObject(activityMessageProducer, "send", new Class[] { CLS_Message, int.class, int.class, long.class }, new Object[] { dummyJMSMessage, new Integer(1),
									                new Integer(4),
									                new Long(timeToLive) });
			 }
		}
		catch (Exception e)
		{
			logger.warn (kModule, CLASS_NAME + "sendDummyMessage(jmsMessageProducer, dummyJMSMessage, timeToLive) ", e);
		}
		
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "sendDummyMessage(jmsMessageProducer, dummyJMSMessage, timeToLive) exit" );
		}

	}
	
	
	/**
	 * Opens a queue with the given open options through accessQueue. A failure returns null, which
	 * putDummyMessage then caches.
	 */
	public static Object accessQueueOnQueueManager (Object mqQueueManager, String qName, int openOptions)
	{
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "accessQueueOnQueueManager(mqQueueManager, qName, openOptions) entry" );
		}
		
		Object queue = null;
		try
		{
			queue = ReflectionUtils.invokeMethodOnObject(mqQueueManager, "accessQueue", new Class[] { String.class, int.class }, new Object [] {qName, new Integer (openOptions)});		
		}
		catch (Exception e)
		{
			logger.warn (kModule, CLASS_NAME + "accessQueueOnQueueManager(mqQueueManager, qName, openOptions) ", e);
		}
				
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "accessQueueOnQueueManager(mqQueueManager, qName, openOptions) queue " + queue );
			logger.debug (kModule, CLASS_NAME + "accessQueueOnQueueManager(mqQueueManager, qName, openOptions) exit" );
		}

		return queue;
	}
	
	/**
	 * Creates a queue destination named qName on the session, then a producer for it.
	 * CLS_Destination is re-resolved from the queue's class loader first, because the
	 * createProducer lookup uses it as the parameter type. A failure returns null.
	 */
	public static Object createMessageProducer (Object jmsSession, String qName)
	{
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "createMessageProducer(jmsSession, qName) entry" );
		}
		
		Object messageProducer = null;

		try{
			// createQueue builds a destination object for the name; the producer created from it
			// is what later sends.
			Object jmsQueue = ReflectionUtils.invokeMethodOnObject(jmsSession, "createQueue", new Class [] { String.class }, new Object [] { qName });

			if (!CLS_Destination.isAssignableFrom(jmsQueue.getClass())) {
				CLS_Destination = Class.forName("javax.jms.Destination", false, jmsQueue.getClass().getClassLoader());
			} 

			messageProducer = ReflectionUtils.invokeMethodOnObject(jmsSession, "createProducer", new Class[] {CLS_Destination}, new Object[] { jmsQueue });
		}
		catch (Exception e)
		{
			logger.warn (kModule, CLASS_NAME + "createMessageProducer(jmsSession, qName) ", e);
		}		

		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "createMessageProducer(jmsSession, qName) exit" );
		}

		return messageProducer;
	}
	
	
	/**
	 * Opens queueName for inquiry on the queue manager behind mqObject, which may be the queue
	 * manager itself or a destination whose mgr field leads to one. A null object, a null or blank
	 * name, a topic or a missing queue manager gives null. closeQueue is the matching close for
	 * the returned queue.
	 */
	public static Object createQueObjWithInquireOption (Object mqObject, String queueName)
	{
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "createQueObjWithInquireOption(mqObject, queueName) entry for Queue : " + queueName );
		}
		
		Object mqQueue = null;
		
		if (mqObject == null ||  queueName == null || queueName.trim().length () == 0)
		{
			return mqQueue;
		}
		
		Object queueManagerObject = null;
		String mqObjectClassName = mqObject.getClass().getName();
		if (mqObjectClassName.equals("com.ibm.mq.MQQueueManager"))
			queueManagerObject = mqObject;
		else if (mqObjectClassName.equals("com.ibm.mq.MQTopic")){
			logger.info("Destination Object is MQTopic...So returning from createQueObjWithInquireOption");
			return null;
		}else
			queueManagerObject = getQueueManager (mqObject);
		
		if (queueManagerObject != null)
		{	
			try
			{
				// Access the queue using MQOO_INQUIRE Open Option
				mqQueue = ReflectionUtils.invokeMethodOnObject(queueManagerObject, "accessQueue", new Class[] { String.class, int.class },new Object[] { queueName, new Integer(QUEUE_INQUIRE) });
			}
			catch (Exception e)
			{
				logger.warn (kModule, CLASS_NAME + "createQueObjWithInquireOption(mqObject, queueName) ", e);
			}	
		}
		
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "createQueObjWithInquireOption(mqObject, queueName) mqQueue " + mqQueue);
			logger.debug (kModule, CLASS_NAME + "createQueObjWithInquireOption(mqObject, queueName) exit" );
		}

		return mqQueue;
	}

	/**
	 * This method is used to close the Queue using com.ibm.mq.MQQueue.close
	 * @param mqQueue MQQueue object
	 */
	public static void closeQueue (Object mqQueue)
	{
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "closeQueue(mqQueue) entry" );
		}
		
		// Null is ignored, so closeActivityQueues can pass along the nulls cached after failed
		// opens.
		if (mqQueue != null)
		{
			try
			{
	            ReflectionUtils.invokeMethodOnObject(mqQueue, "close", new Class[0], new Object[0]);
			}
			catch (Exception e)
			{
				logger.warn (kModule,CLASS_NAME +  "closeQueue(mqQueue) ", e);
			}	
		}

		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "closeQueue(mqQueue) exit" );
		}
	}
	
	
	/**
	 * Closes a producer by reflection. Null is ignored, which lets closeSessionMessageProducers
	 * pass along values cached after a failed creation. A failed close is only logged.
	 */
	public static void closeMessageProducer (Object messageProducer) 
	{
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "closeMessageProducer(messageProducer) entry" );
		}

		if (messageProducer != null)
		{
			try
			{
	            ReflectionUtils.invokeMethodOnObject(messageProducer, "close", new Class[0], new Object[0]);
			}
			catch (Exception e)
			{
				logger.warn (kModule,  CLASS_NAME + "closeMessageProducer(messageProducer) ", e);
			}	
		}

		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "closeMessageProducer(messageProducer) exit" );
		}

	}
	
	
	/**
	 * Sets bit 0x400 in the put-message options and keeps every other bit. For example, options
	 * 0x4 become 0x404, and a value that already has the bit stays the same.
	 */
	public static void updatePutMessageOptionsContext (Object mqPutMessageOptions)
	{
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "updatePutMessageOptionsContext(mqPutMessageOptions) entry" );
		}
			
		try
		{
			int options = ((Integer) CAQueueUtils.getFieldValueOfObject(mqPutMessageOptions.getClass(), mqPutMessageOptions, "options")).intValue();
			CAQueueUtils.setFieldValueOfObject(mqPutMessageOptions.getClass(), mqPutMessageOptions, "options", options | 0x400);
		}
		catch (Exception e)
		{
			logger.warn (kModule, CLASS_NAME + "updatePutMessageOptionsContext(mqPutMessageOptions) ", e);
		}	
	
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "updatePutMessageOptionsContext(mqPutMessageOptions) exit" );
		}

	}
	
	
	/**
	 * Makes sure recordFields has both bit 1 and bit 2 set. Only when that required a change does
	 * it also make sure options has bit 0x40.
	 */
	public static void updatePutMessageOptions (Object mqPutMessageOptions)
	{
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "updatePutMessageOptions(mqPutMessageOptions) entry" );
		}
		
		try
		{
			int recordFields = ((Integer) CAQueueUtils.getFieldValueOfObject(mqPutMessageOptions.getClass(), mqPutMessageOptions, "recordFields")).intValue();
			int options = ((Integer) CAQueueUtils.getFieldValueOfObject(mqPutMessageOptions.getClass(), mqPutMessageOptions, "options")).intValue();

			// Acts when either bit is missing. For example, recordFields 1 becomes 3 and options 0
			// become 0x40. When both bits were already set, options is left alone even if 0x40 is
			// missing.
			if ((recordFields & 1) == 0 || (recordFields & 2) == 0)
			{
				// Request the message ID and correlation ID record fields
				recordFields = recordFields | 1 | 2;
				CAQueueUtils.setFieldValueOfObject(mqPutMessageOptions.getClass(), mqPutMessageOptions, "recordFields", recordFields);

				// Add the 0x40 put message option if it is missing
				if ((options & 0x40) == 0)
				{
					options = options | 0x40;
					CAQueueUtils.setFieldValueOfObject(mqPutMessageOptions.getClass(), mqPutMessageOptions, "options", options);
				}
			}
		}
		catch (Exception e)
		{
			logger.warn (kModule,  CLASS_NAME + "updatePutMessageOptions(mqPutMessageOptions) ", e);
		}	

		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "updatePutMessageOptions(mqPutMessageOptions) exit" );
		}

	}
	
	/**
	 * This method is used to get the queue manager of distribution list using
	 * the field com.ibm.mq.MQDistributionList.mgr
	 * 
	 * @param mqDistributionList MQDistributionList object
	 */
	public static Object getDistributionListQueueManager(Object mqDistributionList) {

		if (logger.isDebugEnabled(kModule)) {
			logger.debug(kModule, CLASS_NAME +  "getDistributionListQueueManager(mqDistributionList) entry");
		}

		Object qm = null;

		// see if the distribution list object is saved in the map.
		MQDistributionListVO mqDistributionListVO = distributionListObjects.get(mqDistributionList);

		// A cached VO that already has a queue manager skips the reflection. Otherwise a fresh VO
		// is used, filled from the mgr field and stored under the list key.
		if (mqDistributionListVO != null) {
			qm = mqDistributionListVO.getQueueManager();
		} else {
			mqDistributionListVO = new MQDistributionListVO();
		}

		try {
			if (qm == null) {
				qm = ReflectionUtils.getFieldValueOfObject(mqDistributionList.getClass(), mqDistributionList, "mgr");

				mqDistributionListVO.setQueueManager(qm);

				// update the distribution hashmap with MQDistributionListVO
				distributionListObjects.put(mqDistributionList, mqDistributionListVO);

			}
		} catch (Exception e) {
			logger.warn(kModule, CLASS_NAME + "getDistributionListQueueManager(mqDistributionList) ", e);
		}

		if (logger.isDebugEnabled(kModule)) {
			logger.debug(kModule, CLASS_NAME + "getDistributionListQueueManager(mqDistributionList) qm " + qm);
			logger.debug(kModule,  CLASS_NAME + "getDistributionListQueueManager(mqDistributionList) exit");
		}

		return qm;
	}
	
	/**
	 * This method is used to get the queue manager name of distribution list
	 * from the queue manager repository
	 * 
	 * @param mqDistributionList MQDistributionList object
	 */
	public static String getDistributionListQueueManagerName(Object mqDistributionList) {

		if (logger.isDebugEnabled(kModule)) {
			logger.debug(kModule, CLASS_NAME +  "getDistributionListQueueManagerName(mqDistributionList) entry");
		}

		String qmName = null;

		// see if the distribution list object is saved in the map.
		MQDistributionListVO mqDistributionListVO = distributionListObjects.get(mqDistributionList);

		// A blank cached name counts as missing and is recomputed through
		// getDistributionListQueueManager and QMRepository. The result is then stored on a VO
		// under the list key.
		if (mqDistributionListVO != null) {
			qmName = mqDistributionListVO.getQueueManagerName();
		} else {
			mqDistributionListVO = new MQDistributionListVO();
		}

		try {
			if (qmName == null || qmName.trim().length() == 0) {
				Object mqQueueManager = getDistributionListQueueManager(mqDistributionList);
				qmName = getQMName(mqQueueManager);

				mqDistributionListVO.setQueueManagerName(qmName);
				
				// update the distribution hashmap with MQDistributionListVO
				distributionListObjects.put(mqDistributionList, mqDistributionListVO);
			}
		} catch (Exception e) {
			logger.warn(kModule, CLASS_NAME + "getDistributionListQueueManagerName(mqDistributionList) ", e);
		}

		if (logger.isDebugEnabled(kModule)) {
			logger.debug(kModule, CLASS_NAME + "getDistributionListQueueManagerName(mqDistributionList) qmName " + qmName);
			logger.debug(kModule, CLASS_NAME + "getDistributionListQueueManagerName(mqDistributionList) exit");
		}

		return qmName;
	}
	
	
	/**
	 * Returns one entry per distribution list item, in item order. An item on another queue
	 * manager, or one without a queue name, contributes null, so the list can hold nulls. A
	 * failure part way through returns the entries gathered so far.
	 */
	public static List<QueueVO> getDistributionListQueueVOs (Object mqDistributionList)
	{
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "getDistributionListQueueVOs(mqDistributionList) entry" );
		}
		
		List<QueueVO> distributionQueueVOs = new ArrayList<QueueVO> ();
		try
		{
		    // The items, the list's queue manager and its name are read once for the whole list
		    // and passed to each per-item lookup.
		    Object[]					items 							= getDistributionListItems(mqDistributionList);
		    Object 						distributionListQM 				= getDistributionListQueueManager(mqDistributionList);
		    String 						distributionListQMName 	= getDistributionListQueueManagerName(mqDistributionList);
			QueueVO 					queueVO 						= null;
			
		    if (items != null && items.length > 0)
		    {
		        for (int i = 0; i < items.length; i++) 
		        {
		        	queueVO = getDistributionListItemQueueVO(mqDistributionList, items[i], distributionListQM, distributionListQMName);
		            distributionQueueVOs.add (queueVO);
		        }
		    }
		}
		catch (Exception e)
		{
			logger.warn (kModule, CLASS_NAME + "getDistributionListQueueVOs(mqDistributionList) ", e);
		}
		
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "getDistributionListQueueVOs(mqDistributionList) distributionQueueVOs " + distributionQueueVOs );
			logger.debug (kModule, CLASS_NAME + "getDistributionListQueueVOs(mqDistributionList) exit" );
		}
		
		return distributionQueueVOs;
	}

	
	/**
	 * This method is used to get the list of distribution list items using the
	 * field - com.ibm.mq.MQDistributionList.items
	 * 
	 * @param mqDistributionList MQDistributionList object
	 * @return Array of distribution list items
	 */
	public static Object[] getDistributionListItems(Object mqDistributionList) {
		if (logger.isDebugEnabled(kModule)) {
			logger.debug(kModule, CLASS_NAME + "getDistributionListItems(mqDistributionList) entry");
		}

		Object[] items = null;
		try {

			// Null when the items field is missing or is not an Object array, because the failed
			// cast is caught as well.
			items = (Object[]) ReflectionUtils.getFieldValueOfObject(mqDistributionList.getClass(), mqDistributionList, "items");
		} catch (Exception e) {
			logger.warn(kModule, CLASS_NAME + "getDistributionListItems(mqDistributionList) ", e);
		}

		if (logger.isDebugEnabled(kModule)) {
			logger.debug(kModule, CLASS_NAME + "getDistributionListItems(mqDistributionList) items " + items);
			logger.debug(kModule, CLASS_NAME + "getDistributionListItems(mqDistributionList) exit");
		}
		return items;
	}
	
	
	/**
	 * This method is used to get the distribution Item queue name
	 * Field: com.ibm.mq.MQDistributionListItem.queueName 
	 * @param mqDistributionList MQDistributionList object
	 * @param mqDistributionListItem MQDistributionListItem object
	 * @return Distribution Queue name
	 */
	public static String getDistributionItemQueueName(Object mqDistributionList, Object mqDistributionListItem)
	{
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "getDistributionItemQueueName(mqDistributionList, mqDistributionListItem) entry" );
		}

		String queueName	= null;
		
		try
		{
			queueName = (String) ReflectionUtils.getFieldValueOfObject(mqDistributionListItem.getClass(), mqDistributionListItem, "queueName");
		}
		catch (Exception e)
		{
			logger.warn (kModule, CLASS_NAME + "getDistributionItemQueueName(mqDistributionList, mqDistributionListItem) ", e);
		}

		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "getDistributionItemQueueName(mqDistributionList, mqDistributionListItem) queueName " + queueName);
			logger.debug (kModule, CLASS_NAME + "getDistributionItemQueueName(mqDistributionList, mqDistributionListItem) exit" );
		}
		
		return queueName;

	}
	
	/**
	 * This method is used to get the distribution Item queue manager name
	 * Field: com.ibm.mq.MQDistributionListItem.queueManagerName 
	 * If this is missing the distribution list queue manager name is taken
	 * @param mqDistributionList MQDistributionList object
	 * @param mqDistributionListItem MQDistributionListItem object
	 * @return Distribution queue manager name
	 */
	public static String getDistributionItemQueueManagerName(Object mqDistributionList, Object mqDistributionListItem)
	{
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "getDistributionItemQueueManagerName(mqDistributionList, mqDistributionListItem) entry" );
		}

		String 	qmName	= null;
		
		try
		{
			// get the queue manager name from distribution item object.
			qmName = (String) ReflectionUtils.getFieldValueOfObject(mqDistributionListItem.getClass(), mqDistributionListItem, "queueManagerName");
			
			// Blank counts as missing, so an item whose name is only spaces falls back to the
			// list's queue manager name.
			if(qmName == null || qmName.trim().length() == 0)
			{
				qmName = getDistributionListQueueManagerName(mqDistributionList);
			}
		}
		catch (Exception e)
		{
			logger.warn (kModule, CLASS_NAME + "getDistributionItemQueueManagerName(mqDistributionList, mqDistributionListItem) ", e);
		}

		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "getDistributionItemQueueManagerName(mqDistributionList, mqDistributionListItem) distributionItemQueueManagerName " + qmName);
			logger.debug (kModule, CLASS_NAME + "getDistributionItemQueueManagerName(mqDistributionList, mqDistributionListItem) exit" );
		}
		
		return qmName;

	}
	
	/**
	 * This method is used to get the list of message IDs of MQ Messages present in the Distribution List
	 * This method gets the message IDs from distribution list items from
	 * Field: com.ibm.mq.MQDistributionListItem.messageId
	 * @param mqDistributionList
	 * @return list of MQ message IDs
	 */
	public static List<Object> getDistributionListMessageIDs (Object mqDistributionList)
	{
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "getDistributionListMessageIDs(mqDistributionList) entry" );
		}
		
		List<Object> 			messageIDs 		= new ArrayList<Object> ();
		// getDistributionListItems catches its own errors, and a null or empty array gives an
		// empty list. The entries stay aligned by index with the items and hold null where a field
		// read failed.
		Object[] 	  items 	  	= getDistributionListItems(mqDistributionList);
		
		try
		{     
		    if (items != null && items.length != 0)
		    {
			    Object messageID = null;
		        for (int i = 0; i < items.length; i++) 
		        {
		        	messageID = getDistributionItemMessageID (items[i]);
		        	messageIDs.add (messageID);
		        }
		    }
		}
		catch (Exception e)
		{
			logger.warn (kModule, CLASS_NAME + "getDistributionListMessageIDs(mqDistributionList) ", e);
		}
		
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "getDistributionListMessageIDs(mqDistributionList) messageIDs " + messageIDs );
			logger.debug (kModule, CLASS_NAME + "getDistributionListMessageIDs(mqDistributionList) exit" );
		}
		
		return messageIDs;
	}
	
	/**
	 * This method is used to get the MQ message ID of MQ Message present in the Distribution List Item
	 * This method gets the message ID from distribution list item from
	 * Field: com.ibm.mq.MQDistributionListItem.messageId
	 * @param mqDistributionListItem
	 * @return MQ message ID
	 */
	public static Object getDistributionItemMessageID (Object mqDistributionListItem)
	{
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "getDistributionItemMessageID(mqDistributionListItem) entry" );
		}
		
		Object messageID = null;
		try
		{
			
			// Returns the field's raw value, not converted to a hex string.
			messageID = CAQueueUtils.getFieldValueOfObject(mqDistributionListItem.getClass(), mqDistributionListItem, "messageId");
			
		}
		catch (Exception e)
		{
			logger.warn (kModule, CLASS_NAME + "getDistributionItemMessageID(mqDistributionListItem) ", e);
		}

		
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "getDistributionItemMessageID(mqDistributionListItem) messageID " + messageID );
			logger.debug (kModule, CLASS_NAME + "getDistributionItemMessageID(mqDistributionListItem) exit" );
		}
		
		
		return messageID;
	}
	
	
	/**
	 * This method is used to get the list of correlation IDs of MQ Messages present in the Distribution List
	 * This method gets the correlation IDs from distribution list items from
	 * Field: com.ibm.mq.MQDistributionListItem.correlationId
	 * @param mqDistributionList
	 * @return list of MQ correlation IDs
	 */
	public static List<Object> getDistributionListCorrelationIDs (Object mqDistributionList)
	{
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "getDistributionListCorrelationIDs(mqDistributionList) entry" );
		}
		
		List<Object> 			correlationIDs 	= new ArrayList<Object> ();
		// Same shape as getDistributionListMessageIDs. The entries stay aligned by index with the
		// items, and a failed read gives null.
		Object[] 	  items 	  	= getDistributionListItems(mqDistributionList);
		
		try
		{     
		    if (items != null && items.length != 0)
		    {
			   Object correlationID = null;
		        for (int i = 0; i < items.length; i++) 
		        {
		        	correlationID = getDistributionItemCorrelationID (items[i]);
		        	correlationIDs.add (correlationID);
		        }
		    }
		}
		catch (Exception e)
		{
			logger.warn (kModule, CLASS_NAME + "getDistributionListCorrelationIDs(mqDistributionList) ", e);
		}
		
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "getDistributionListCorrelationIDs(mqDistributionList) correlationIDs " + correlationIDs );
			logger.debug (kModule, CLASS_NAME + "getDistributionListCorrelationIDs(mqDistributionList) exit" );
		}
		
		return correlationIDs;
	}
	
	/**
	 * This method is used to get the MQ correlation ID of MQ Message present in the Distribution List Item
	 * This method gets the correlation ID from distribution list item from
	 * Field: com.ibm.mq.MQDistributionListItem.correlationId
	 * @param mqDistributionListItem
	 * @return MQ correlation ID
	 */
	public static Object getDistributionItemCorrelationID (Object mqDistributionListItem)
	{
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "getDistributionItemCorrelationID(mqDistributionListItem) entry" );
		}
		
		Object correlationID = null;
		
		try
		{
			correlationID = CAQueueUtils.getFieldValueOfObject(mqDistributionListItem.getClass(), mqDistributionListItem, "correlationId");
		}
		catch (Exception e)
		{
			// Unlike the message-ID reader, this one logs a failure only at debug level.
			logger.debug (kModule, CLASS_NAME + "getDistributionItemCorrelationID(mqDistributionListItem) ", e);
		}
		
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "getDistributionItemCorrelationID(mqDistributionListItem) correlationID " + correlationID);
			logger.debug (kModule, CLASS_NAME + "getDistributionItemCorrelationID(mqDistributionListItem) exit" );
		}
		
		
		return correlationID;
	}
	
	
	/**
	 * Resolves one item's QueueVO through QueueManagerRepository on the list's queue manager. The
	 * item's manager name is trimmed and compared case-insensitively with distributionListQMName.
	 * For a list on QM1, an item naming qm1 or no manager is resolved, while one naming QM2 gives
	 * null.
	 */
	public static QueueVO getDistributionListItemQueueVO (Object mqDistributionList, Object mqDistributionListItem, Object distributionListQM, String distributionListQMName)
	{
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "getDistributionListItemQueueVO(mqDistributionList, mqDistributionListItem, distributionListQM, distributionListQMName) entry" );
		}
		
		QueueVO 	distributionItemQueueVO = null;
				
		try
		{
			// get the remote queue manager for this distribution list item
			String 	remoteQMName 			= getDistributionItemQueueManagerName(mqDistributionList, mqDistributionListItem);
			
			// only items on the distribution list's own queue manager are resolved
			if (remoteQMName == null || remoteQMName.trim().length () == 0 || remoteQMName.trim ().equalsIgnoreCase(distributionListQMName))
			{
				// get the queue name from distribution item.
				String 			qName 	= getDistributionItemQueueName (mqDistributionList, mqDistributionListItem);

				// A null or blank queue name also gives null.
				if (qName != null && qName.trim().length () != 0)
				{
					distributionItemQueueVO = QueueManagerRepository.getQueueVO (distributionListQM, qName);
				}
			}
		
		}
		catch (Exception e)
		{
			logger.warn (kModule, CLASS_NAME + "getDistributionListItemQueueVO(mqDistributionList, mqDistributionListItem, distributionListQM, distributionListQMName) ", e);
		}

		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "getDistributionListItemQueueVO(mqDistributionList, mqDistributionListItem, distributionListQM, distributionListQMName) distributionItemQueueVO " + distributionItemQueueVO);
			logger.debug (kModule, CLASS_NAME + "getDistributionListItemQueueVO(mqDistributionList, mqDistributionListItem, distributionListQM, distributionListQMName) exit" );
		}
		
		return distributionItemQueueVO;
		
	}
	
	

	/**
	 * Drops all cached state: first it closes the cached producers, then the cached activity
	 * queues, then it empties the distribution-list cache. Both closing helpers catch their own
	 * exceptions, so a failure in either still lets the later steps run.
	 */
	public static void clearAllObjects() {
		
		if (logger.isDebugEnabled( kModule ))
		{
			logger.debug (kModule, CLASS_NAME + "clearAllObjects entry" );
		}
		try {
			// close all session message producers
			closeSessionMessageProducers ();
			
			// close all queue manager activity queues
			closeActivityQueues ();
			
			// remove all distribution list objects
			clearAllDistributionLists ();
		} catch (Exception ex) {
			logger.warn(kModule, ex.getMessage(), ex);
		}
		
		if (logger.isDebugEnabled( kModule ))
		{
			logger.debug (kModule, CLASS_NAME + "clearAllObjects exit" );
		}
	}

	private static void clearAllDistributionLists() {
		
		if (logger.isDebugEnabled( kModule ))
		{
			logger.debug (kModule, CLASS_NAME + "clearAllDistributionLists entry" );
		}
		
		distributionListObjects.clear();
		
		if (logger.isDebugEnabled( kModule ))
		{
			logger.debug (kModule, CLASS_NAME + "clearAllDistributionLists exit" );
		}
	}



	private static void closeActivityQueues() {
		
		if (logger.isDebugEnabled( kModule ))
		{
			logger.debug (kModule, CLASS_NAME + "closeActivityQueues entry" );
		}

		
		try {
			// The map lock is held across the iteration and the clear, as a synchronized map
			// requires for iterating. This also keeps putDummyMessage from adding a queue while
			// the map is being emptied.
			synchronized (qmActivityQueues) {
				Collection<Object> activityQueues = qmActivityQueues.values();
				
				Iterator<Object> iter = activityQueues.iterator();
				while(iter.hasNext()){
					// closeQueue logs a failed close and returns, so one bad queue does not stop
					// the others from closing.
					closeQueue(iter.next());
				}
				
				qmActivityQueues.clear();
			}

		} catch (Exception ex) {
			logger.warn(kModule, ex.getMessage(), ex);
		}
		
		if (logger.isDebugEnabled( kModule ))
		{
			logger.debug (kModule, CLASS_NAME + "closeActivityQueues exit" );
		}
	}



	private static void closeSessionMessageProducers() {

		if (logger.isDebugEnabled( kModule ))
		{
			logger.debug (kModule, CLASS_NAME + "closeSessionMessageProducers entry" );
		}
		
		try {
			// Same locking and close-then-clear order as closeActivityQueues, here for the cached
			// producers.
			synchronized (sessionMessageProducers) {
				Collection<Object> messageProducers = sessionMessageProducers.values();
				
				Iterator<Object> iter = messageProducers.iterator();
				while(iter.hasNext()){
					closeMessageProducer(iter.next());
				}
				sessionMessageProducers.clear();
			}

		} catch (Exception ex) {
			logger.warn(kModule, ex.getMessage(), ex);
		}
		
		if (logger.isDebugEnabled( kModule ))
		{
			logger.debug (kModule, CLASS_NAME + "closeSessionMessageProducers exit" );
		}
	}
	
	
	/**
	 * Reads the reason field, moving up to the superclass first when that superclass is
	 * com.ibm.mq.MQDestination. The code is taken from field x only when the value is a
	 * com.ibm.mq.jmqi.handles.Pint. Any other type, a null object or a failure gives 0.
	 */
	public static int getMQReasonCode (Object mqObject)
	{
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "getMQReasonCode(mqObject) entry" );
		}
		
		int reasonCode = 0;
				
		try
		{
			Class<? extends Object> mqObjectClass = mqObject.getClass();
			
			if (mqObjectClass.getSuperclass().getName().equals("com.ibm.mq.MQDestination"))
				mqObjectClass = mqObjectClass.getSuperclass();
			
			Object reasonPint = ReflectionUtils.getFieldValueOfObject(mqObjectClass, mqObject, "reason");			
			if (reasonPint.getClass().getName().equals("com.ibm.mq.jmqi.handles.Pint"))
			{
				reasonCode = ((Integer) CAQueueUtils.getFieldValueOfObject(reasonPint.getClass(), reasonPint, "x")).intValue();
			}
		}
		catch (Exception e)
		{
			logger.warn (kModule, CLASS_NAME + "getMQReasonCode(mqObject) ", e);
		}
		
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "getMQReasonCode(mqObject) reasonCode " + reasonCode );
			logger.debug (kModule, CLASS_NAME + "getMQReasonCode(mqObject) exit" );
		}

		return reasonCode;
	}
	
	/**
	 * This method is used to get the MQ Reason Code stored in an inputted MQException object
	 * @param inputException MQException object 
	 */
	public static int getMQReasonCodeFromException (Exception inputException)
	{
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "getMQReasonCodeFromException(mqObject) entry" );
		}
		
		int reasonCode = 0;
		
		try
		{
			Throwable 		mqe 	= null;
			
			// Checks the exception itself and then only its direct cause. An MQException nested
			// deeper, a null input or any other failure gives 0.
			if (CLS_MQException.isInstance (inputException))
			{
				mqe 	= inputException;
			}
			else
			{
				mqe 	= inputException.getCause ();
			}
			
			if (CLS_MQException.isInstance (mqe))
			{
				reasonCode = ((Integer) ReflectionUtils.getFieldValueOfObject(mqe.getClass(), mqe, "reasonCode")).intValue();	
			}
		}
		catch (Exception e)
		{
			logger.debug (kModule, CLASS_NAME + "getMQReasonCodeFromException(mqObject) ", e);
		}
		
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "getMQReasonCodeFromException(mqObject) reasonCode " + reasonCode );
			logger.debug (kModule, CLASS_NAME + "getMQReasonCodeFromException(mqObject) exit" );
		}
		
		return reasonCode;
	}
	
	
	/**
	 * Java-serializes obj into a byte array. The result is the whole serialization stream, header
	 * and class descriptor included, not just obj's own bytes. Null gives null, and a
	 * non-serializable obj throws to the caller.
	 */
	public static byte[] getBytes(Object obj) throws IOException {
		if (obj ==null) return null;

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(obj);
		oos.flush();
		oos.close();
		bos.close();
		byte[] data = bos.toByteArray();

		return data;
	}

	/**
	 * Produces two uppercase hex digits per byte, zero-padded, so the bytes {0x0A, (byte)0xFF}
	 * give "0AFF". The mask maps negative bytes into 0 to 255 before the padding test. A null
	 * array throws.
	 */
	public static String dumpHexId(byte[] myId) {
		String msgID = "";
		for (int i=0;i<myId.length;i++) {
			char b = (char)(myId[i]&0xff);
			if (b<0x010)
				msgID+= "0";
			msgID+= Integer.toHexString(b).toUpperCase();
		}

		return msgID;
	}

	
	/**
	 * Gives the same output as dumpHexId, built in a StringBuffer sized to two characters per
	 * byte, so {0x1F, (byte)0xA0} gives "1FA0". The high nibble is masked after the shift, so a
	 * negative byte still gives two proper digits. Null gives null.
	 */
	public static String getHexId(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(bytes.length * 2);
		for (int i = 0; i < bytes.length; ++i) {
			byte b = bytes[i];
			sb.append(Character.forDigit((b >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b & 0xf, 16));
		}

		return new String(sb).toUpperCase();
	}
	
	
	/**
	 * Subtracts the default time zone's raw offset and its daylight offset, both taken for the
	 * current moment rather than for putTime. For example, in a zone at UTC+2 without daylight
	 * time, 1,000,000,000 becomes 992,800,000.
	 */
	public static long convertTimeinMillisToGMT (long putTime)
	{
		Calendar cal1 = new GregorianCalendar ();
		
		cal1.setTimeInMillis (putTime - cal1.get (Calendar.ZONE_OFFSET) - cal1.get (Calendar.DST_OFFSET));
		
		return cal1.getTimeInMillis (); 
	}
	
	/**
	 * Adds each usable ID to the current component trace as an extra parameter named Cor plus the
	 * ID, with the value IScopeMQID. Null, blank and 48-zero IDs are skipped. The correlation ID
	 * is also skipped when it equals the message ID ignoring case, so messageID ABC with
	 * correlationID abc adds only CorABC.
	 */
	public static void addToCorrelation(IAgent agent, String messageID, String correlationID) {
		try{
	        if ((messageID != null) && (messageID.trim().length() != 0) && (!"000000000000000000000000000000000000000000000000".equals(messageID)) ) 
	        {
	        	if(logger.isDebugEnabled(kModule)){
	        		logger.debug(kModule, "Adding messageID " + messageID + " to transaction trace");
	        	}	        	
	        	agent.IAgent_getComponentTracer().addExtraParameter("Cor" + messageID, "IScopeMQID");
	        }    		    
	        
	        if ((correlationID != null) && (correlationID.trim().length() != 0) && (!"000000000000000000000000000000000000000000000000".equals(correlationID)) && !correlationID.equalsIgnoreCase(messageID)) {	
	        	if(logger.isDebugEnabled(kModule)){
	        		logger.debug(kModule, "Adding correlationID " + correlationID + " to transaction trace");
	        	}
	        	agent.IAgent_getComponentTracer().addExtraParameter("Cor" + correlationID, "IScopeMQID");
	        }    		    
        }
        catch(Exception e){
        	logger.warn(kModule,  e.getMessage(), e);
        }
	}

	/**
	 * Defers the work. The callback stored on invocationData calls populateCorrelationID with the
	 * parameter map when that invocation's extra parameters are later collected.
	 */
	public static void addToCorrelation(IAgent agent, final String messageID, final String correlationID, InvocationData invocationData) {
		invocationData.setParameterCallback(new IInvocationDataParameterCallback() {
		     public void IInvocationDataParameterCallback_addParameters(InvocationData invocationData,
		                                                                Map extraParamsMap) {
		        populateCorrelationID(agent, messageID, correlationID, extraParamsMap);
		     }
		});
	}

	/**
	 * Same filtering as the IAgent form of addToCorrelation, but the IDs go into the supplied map.
	 * A repeated ID overwrites its own Cor-prefixed entry.
	 */
	public static void populateCorrelationID(IAgent agent, String messageID, String correlationID, Map<String, String> extraParamsMap) {
		try{
	        if ((messageID != null) && (messageID.trim().length() != 0) && (!"000000000000000000000000000000000000000000000000".equals(messageID)) ) 
	        {
	        	if(logger.isDebugEnabled(kModule)){
	        		logger.debug(kModule, "Adding messageID " + messageID + " to transaction trace");
	        	}	        	
	        	extraParamsMap.put("Cor" + messageID, "IScopeMQID");
	        }    		    
	        
	        if ((correlationID != null) && (correlationID.trim().length() != 0) && (!"000000000000000000000000000000000000000000000000".equals(correlationID)) && !correlationID.equalsIgnoreCase(messageID)) {	
	        	if(logger.isDebugEnabled(kModule)){
	        		logger.debug(kModule, "Adding correlationID " + correlationID + " to transaction trace");
	        	}
				extraParamsMap.put("Cor"
						+ correlationID, "IScopeMQID");
	        }    		    
        }
        catch(Exception e){
        	logger.warn(kModule,  e.getMessage(), e);
        }
	}

	
	/**
	 * True only when a pattern is configured for the trimmed queue manager name and it matches the
	 * whole trimmed queue name. A null or blank input, no pattern or a failure gives false.
	 */
	public static boolean shouldExcludeQueue(String qmName, String queueName)
	{
		boolean shouldExcludeList = false;

		try {
			
			if (qmName == null || qmName.trim().length() == 0 || queueName == null || queueName.trim().length() == 0) {
				return shouldExcludeList;
			}
				
				
			//build the ExcludeQueues Regex map
			TraceProperties.getExcludedQueuesList();
			
			// Now get the regexp which excludes the queues from the input queue manager. Exclude the queues using this regexp
			
			Pattern queueRegexPattern  = TraceProperties.excludeQMQueuesRegexMap.get(qmName.trim());
			
			if (queueRegexPattern != null) {
				// matches() requires the entire name to fit the pattern, so a pattern SYSTEM.*
				// accepts SYSTEM.X but not APP.SYSTEM.X.
				Matcher matcher = queueRegexPattern.matcher(queueName.trim());

				shouldExcludeList = matcher.matches();
			}
		} catch (Exception e) {
			logger.warn(kModule, e.getMessage(), e);
		}
		
		return shouldExcludeList;
	}
	
	/**
	 * Returns the type through getMessageType on MQMsg2 forms or the messageType field on MQMD. A
	 * null message, an unrecognized class or a failed read gives -1.
	 */
	public static int getMQMessageType (Object mqMessage)
	{
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "getMQMessageType(mqMessage) entry" );
		}
		
		int messageType = -1;
			
		if (mqMessage != null)
		{
			Class<?> mqMessageClass = mqMessage.getClass();
			if (mqMessageClass.getName().equals("com.ibm.mq.MQMessage") || (mqMessageClass.getSuperclass().getName().equals("com.ibm.mq.MQMsg2"))) {
				mqMessageClass = mqMessageClass.getSuperclass();
			} 
			
			try
			{
				if (mqMessageClass.getName().equals("com.ibm.mq.MQMsg2")) {
					messageType  = ((Integer) ReflectionUtils.invokeMethodOnObject (mqMessage, "getMessageType", new Class[0], new Object[0])).intValue();
				} else if (mqMessageClass.getName().equals("com.ibm.mq.MQMD")) {
					messageType = ((Integer)CAQueueUtils.getFieldValueOfObject(mqMessage.getClass(), mqMessage, "messageType")).intValue();
				}
			}
			catch (Exception e)
			{
				logger.warn (kModule, CLASS_NAME + "getMQMessageType(mqMessage) ", e);
			}
		}
		
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "getMQMessageType(mqMessage) " +  messageType );
			logger.debug (kModule, CLASS_NAME + "getMQMessageType(mqMessage) exit" );
		}
		
		return messageType;
	}
	
	
	/**
	 * Same class dispatch as getMQMessageType, but the default is 0, so a failed read looks the
	 * same as a feedback of 0.
	 */
	public static int getMQMessageFeedback (Object mqMessage)
	{
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "getMQMessageFeedback(mqMessage) entry" );
		}
		
		int feedback = 0;
			
		if (mqMessage != null)
		{
			Class<? extends Object> mqMessageClass = mqMessage.getClass();
			if (mqMessageClass.getName().equals("com.ibm.mq.MQMessage") || (mqMessageClass.getSuperclass().getName().equals("com.ibm.mq.MQMsg2"))) {
				mqMessageClass = mqMessageClass.getSuperclass();
			} 

			try {
				if (mqMessageClass.getName().equals("com.ibm.mq.MQMsg2")) {
					feedback = ((Integer)ReflectionUtils.invokeMethodOnObject(mqMessage, "getFeedback", new Class[0], new Object[0])).intValue();
				} else if (mqMessageClass.getName().equals("com.ibm.mq.MQMD")) {
					feedback = ((Integer) CAQueueUtils.getFieldValueOfObject(mqMessage.getClass(), mqMessage, "feedback")).intValue();
				}
			} catch (Exception e) {
				logger.warn(kModule, CLASS_NAME+ "getMQMessageFeedback(mqMessage) ", e);
			}
		}
		
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "getMQMessageFeedback(mqMessage) " +  feedback );
			logger.debug (kModule, CLASS_NAME + "getMQMessageFeedback(mqMessage) exit" );
		}
		
		return feedback;
	}
	
	
	/**
	 * Writes the feedback through setFeedback or the MQMD feedback field. A null message or any
	 * other class is left unchanged.
	 */
	public static void setMQMessageFeedback (Object mqMessage, int newFeedback)
	{
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "setMQMessageFeedback(mqMessage,newFeedback) entry" );
		}
		
		
		if (mqMessage != null)
		{
			Class<?> mqMessageClass = mqMessage.getClass();
			if (mqMessageClass.getName().equals("com.ibm.mq.MQMessage") || (mqMessageClass.getSuperclass().getName().equals("com.ibm.mq.MQMsg2"))) {
				mqMessageClass = mqMessageClass.getSuperclass();
			} 
			try {
				if (mqMessageClass.getName().equals("com.ibm.mq.MQMsg2")) {
					ReflectionUtils.invokeMethodOnObject(mqMessage, "setFeedback", new Class[] { int.class },
							new Object[] { new Integer(newFeedback) });
				} else if (mqMessageClass.getName().equals("com.ibm.mq.MQMD")) {
					CAQueueUtils.setFieldValueOfObject(mqMessage.getClass(),
							mqMessage, "feedback", new Integer(newFeedback));
				}
			} catch (Exception e) {
				logger.warn(kModule, CLASS_NAME+ "setMQMessageFeedback(mqMessage,newFeedback) ", e);
			}
		}
		
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "setMQMessageFeedback(mqMessage,newFeedback) exit" );
		}
		
		return;
	}
	
	
	/**
	 * Every failure of the read is swallowed without a log, including an absent property. So 0
	 * comes back both for a real 0 and for no value.
	 */
	public static int getJMSMessageIntProperty (Object jmsMessage, String propertyName)
	{
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "getJMSMessageIntProperty(jmsMessage,propertyName) entry" );
		}
		
		Integer propertyInteger = null;
		int propertyValue = 0;
			
		if (jmsMessage != null && propertyName != null && propertyName.length() != 0)
		{
			try
			{
				try {
					propertyInteger = (Integer) ReflectionUtils.invokeMethodOnObject(jmsMessage, "getIntProperty", new Class[] { String.class }, new Object [] {propertyName});
				} catch (Exception e) {
				}
			}
			catch (Exception e)
			{
				logger.warn (kModule, CLASS_NAME + "getJMSMessageIntProperty(jmsMessage,propertyName) ", e);
			}
		}
		
		if (propertyInteger != null)
		{
			propertyValue = propertyInteger.intValue();
		}
				
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "getJMSMessageIntProperty(jmsMessage,propertyName) " + propertyName + "=" + propertyValue );
			logger.debug (kModule, CLASS_NAME + "getJMSMessageIntProperty(jmsMessage,propertyName) exit" );
		}
		
		return propertyValue;
	}
	
	/**	
	 *  This method is used to set an int property on JMSMessage.
	 * 
	 * @param jmsMessage
	 */
	public static void setJMSMessageIntProperty (Object jmsMessage, String propertyName, int propertyValue)
	{
		logger.debug (kModule, CLASS_NAME + "setJMSMessageFeedback(jmsMessage,propertyName,propertyValue) entry" );
		
		// A null message or a null or empty name is ignored, and a failed set is logged as a
		// warning.
		if (jmsMessage != null && propertyName != null && propertyName.length() != 0)
		{
			try
			{
				ReflectionUtils.invokeMethodOnObject(jmsMessage, "setIntProperty", new Class[] { String.class, int.class }, new Object [] { propertyName, new Integer(propertyValue) });
			}
			catch (Exception e)
			{
				logger.warn (kModule, CLASS_NAME + "setJMSMessageFeedback(jmsMessage,propertyName,propertyValue) ", e);
			}
		}
		
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "setJMSMessageFeedback(jmsMessage,propertyName,propertyValue) exit" );
		}
		
		return;
	}
	
	
	/**
	 * Tests bit 0x2000000 of the get-message options. For example, options 0x2000004 give true and
	 * 0x4 give false. Null options or a failed read give false.
	 */
	public static boolean isGMOSetToForcePropsInRFH2 (Object mqGetMessageOptions)
	{
		boolean isGMOSetToForcePropsInRFH2 = false;
		int gmoOptions = 0;
		if (mqGetMessageOptions != null)
		{
			try
			{
				gmoOptions = ((Integer) CAQueueUtils.getFieldValueOfObject(mqGetMessageOptions.getClass(), mqGetMessageOptions, "options")).intValue();
				if ((gmoOptions & 0x2000000) == 0x2000000)
				{
					isGMOSetToForcePropsInRFH2 = true;
				}
			}
			catch (Exception e)
			{
				logger.warn (kModule, CLASS_NAME + "isGMOSetToForcePropsInRFH2(mqGetMessageOptions) ", e);
			}	
		}
		
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "isGMOSetToForcePropsInRFH2(mqGetMessageOptions) isGMOSetToForcePropsInRFH2 " +  isGMOSetToForcePropsInRFH2);
		}

		return isGMOSetToForcePropsInRFH2;
	}
	
	/**
	 * Extracts the text of the CorIDForSOAPInvocation element from an RFH2 message's user buffer.
	 * The get Method and the usrBuff Field are looked up once and kept in shared static fields.
	 * get() is then called to fill usrBuff before it is read.
	 */
	public static String getRFH2MessageCorrelationProperty (Object rfh2Message)
	{
		String soapCorrelationID = null;
		
		if (rfh2Message != null && rfh2Message.getClass().getName().equals("com.ibm.mq.soap.transport.jms.RFH2Message"))
		{
			try 
			{			
				if (mRFH2Message_get == null) {
					mRFH2Message_get = rfh2Message.getClass().getMethod("get");
				}
				//fRFH2Message_usrBuff is field in package private class we are accessing by setting the accessible flag to true on the Field object.
				if (fRFH2Message_usrBuff == null) {
					fRFH2Message_usrBuff = rfh2Message.getClass().getDeclaredField("usrBuff");
					fRFH2Message_usrBuff.setAccessible(true);
				}
			
				mRFH2Message_get.invoke(rfh2Message); // this call populates the usrBuff field
				
				Object rfh2UserProperties = fRFH2Message_usrBuff.get(rfh2Message);
				
				if(rfh2UserProperties != null)
				{
					// The value starts after the first '>' that follows the opening tag, so
					// attributes are skipped: <CorIDForSOAPInvocation
					// dt='string'>ab12</CorIDForSOAPInvocation> gives ab12. A missing closing tag
					// makes substring throw, which the catch logs while the result stays null.
					int startPos = rfh2UserProperties.toString().indexOf("<CorIDForSOAPInvocation");	
					
					if(startPos != -1){
						int startPos2 = rfh2UserProperties.toString().indexOf(">", startPos);
						int lastPos = rfh2UserProperties.toString().indexOf("</CorIDForSOAPInvocation>");
						soapCorrelationID = rfh2UserProperties.toString().substring(startPos2+1, lastPos);
					}
				}
			}
			catch (Exception e)
			{
				logger.warn (kModule, CLASS_NAME + "getRFH2MessageCorrelationProperty(rfh2Message) ", e);
			}finally{
				try {
					// Runs on every path, including failures, and sets the message's data offset
					// back to 0 after get() read it.
					ReflectionUtils.invokeMethodOnObject(rfh2Message, "setDataOffset", new Class[] { int.class }, new Object [] {new Integer(0)});
				} catch (Exception e) {
					logger.warn (kModule, CLASS_NAME + "getRFH2MessageCorrelationProperty(rfh2Message) ", e);
				}
			}
		}
	    
		if (logger.isDebugEnabled (kModule))
		{
			logger.debug (kModule, CLASS_NAME + "getRFH2MessageCorrelationProperty(rfh2Message) soapCorrelationID " +  soapCorrelationID);
		}
	    
		return (soapCorrelationID);
	}


	
	/**
	 * This method is used to add the custom correlation property and the destination queue name
	 * property to the outgoing message.
	 * If the CA_APM_CorID message property is not already set, it is set when custom correlation
	 * is enabled in the trace properties.
	 *
	 * @param mqMessage MQMessage Object
	 * @param invocationData InvocationData Object
	 * @param queueName
	 */
	public static void addCustomMQCorrelationParameter(Object mqMessage, InvocationData invocationData, String queueName) {

		if (mqMessage != null) {
			Object existingProperty = null;
			// An existing CA_APM_CorID is read and passed to a CorrelationId built with true. Once
			// it has been read, existingProperty is non-null and nothing is written below.
			if (messageContainsCorrelationProperty(mqMessage)) {
				try {
					existingProperty = ReflectionUtils.invokeMethodOnObject(
							mqMessage, "getStringProperty", new Class[] { String.class },
							new Object[] { MQ_CORRELATION_PROPERTY_NAME });

					new CorrelationId((String) existingProperty, true);
				} catch (InvocationTargetException e) {
					Throwable t = e;
					logger.error(kModule, new StringBuilder(
							"getStringProperty() failed for message object (")
							.append(mqMessage)
							.append(") parameter to method: ")
							.append(invocationData.getProbeInformation()
									.getProbeIdentification()
									.getProbeMethodName()).toString(), t);
				} catch (Throwable t) {
					logger.error(
							kModule,
							"Failed reflection call for getStringProperty() on message object: "
									+ mqMessage, t);
				}
			}
			
			// Runs when the property is absent or could not be read. The destination property is
			// written whenever a queue name is given, even with custom correlation off; in that
			// case no properties were saved, so none are cleared or restored.
			if (existingProperty == null) {
				Map<Object, Object> messageProperties = null;
				try {
					if (TraceProperties.shouldDoCustomCorrelation()) {
						// A fresh outgoing ID from a new CorrelationId, written as the
						// CA_APM_CorID value.
						String correlationID = getOutgoingCorrelationID(invocationData);
						// Properties are saved before clearProperties, so that afterwards a
						// message that was read-only for properties can be written to. The finally
						// block writes them all back after the new property is set. Properties that
						// can't all be read are not cleared.
						messageProperties = getMessageProperties(mqMessage);
						if (messageProperties != null) {
							clearProperties(mqMessage);
						}
						if(logger.isDebugEnabled(kModule)) {
							logger.debug(kModule, "Cleared the existing message properties on the outgoing message object");
						}
						ReflectionUtils
							.invokeMethodOnObject(mqMessage, "setStringProperty", new Class[] { String.class, String.class },
													new Object[] { MQ_CORRELATION_PROPERTY_NAME,
																	correlationID });
					}

					if (queueName != null && queueName.length() != 0) {						
						ReflectionUtils
							.invokeMethodOnObject(
									mqMessage,
									"setStringProperty",
									new Class[] { String.class, String.class },
									new Object[] {MQ_DESTINATION_PROPERTY_NAME, queueName});
					}
				} catch (InvocationTargetException e) {
					Throwable t = e.getCause();
					logger.error(kModule, new StringBuilder(
							"setStringProperty() failed for message object (")
							.append(mqMessage)
							.append(") parameter to method: ")
							.append(invocationData.getProbeInformation()
									.getProbeIdentification()
									.getProbeMethodName()).toString(), t);
				} catch (Throwable t) {
					logger.error(
							kModule,
							"Failed reflection call for setStringProperty() on message object: "
									+ mqMessage, t);
				} finally {
					// Runs after the new properties are set, and on failure too, so the saved
					// properties come back whether or not setStringProperty succeeded.
					if (messageProperties != null) {
						restoreProperties(mqMessage, messageProperties);
					}
					if(logger.isDebugEnabled(kModule)) {			
						logger.debug(kModule, "Restored the original message properties on the outgoing message object");			
					}
				}
			}
		}
	}

	/**
	 * This method is used to update the MQMessage CA_APM_Destination_Queue_Name property
	 * 
	 * @param mqMessage
	 *            MQMessage Object
	 * @param destinationQueueName
	 *            queue name to be updated
	 */
	public static void updateDestinationQueueName(Object mqMessage,
			String destinationQueueName) {
		// Overwrites CA_APM_Destination_Queue_Name. Reflection failures are printed to standard
		// error instead of the module log.
		try {			
			ReflectionUtils
				.invokeMethodOnObject(mqMessage, "setStringProperty",
										new Class[] { String.class, String.class },
										new Object[] { MQ_DESTINATION_PROPERTY_NAME,
														destinationQueueName });
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	
	
	private static final String getOutgoingCorrelationID(InvocationData invocationData)
	{
			// The invocationData argument is not read; each call takes its ID from a newly built
			// CorrelationId.
			String iD = new CorrelationId().getOutgoingCorrelationIdStrippedForHeader();	
			
				
			return iD;
	}
		

	
	private static Boolean messageContainsCorrelationProperty(Object mqMessage) {
		// Any throwable during the lookup or the scan is swallowed and reported as false. The
		// caller then treats the property as absent and may write a new one.
		Boolean containsElement = Boolean.valueOf(false);
		try {
			// Look for the correlation property among the message property names
			Enumeration<?> propertyNames = (Enumeration<?>) ReflectionUtils
					.invokeMethodOnObject(mqMessage, "getPropertyNames", new Class[] { String.class }, new Object[] { MQ_CORRELATION_PROPERTY_NAME });

			while (propertyNames.hasMoreElements()) {
				String propertyName = (String) propertyNames.nextElement();
				if (propertyName.equals(MQ_CORRELATION_PROPERTY_NAME)) {
					containsElement = Boolean.valueOf(true);
					break;
				}
			}
		} catch (Throwable e) {
		}
		return containsElement;
	}
	

	/**
	 * Returns null when the properties can't all be read, so the caller leaves them in place.
	 * Values are kept as objects so that restoreProperties can write them back with their
	 * original types.
	 */
	public static Map<Object, Object> getMessageProperties(Object jmsMessage) {

		Map<Object, Object> properties = new HashMap<Object, Object>();
		
		try{
			// The no-argument getPropertyNames lists every property name, and each value is then
			// read with getObjectProperty. One failed read turns the whole result into null, so a
			// partial snapshot never comes back.
			Enumeration<?> propertyNames = (Enumeration<?>) ReflectionUtils.invokeMethodOnObject(jmsMessage,
					"getPropertyNames", new Class[0],
					new Object[] {});
			
			while (propertyNames.hasMoreElements()) {
				Object propertyName = (Object) propertyNames.nextElement();
				Object propertyValueAsObject =  ReflectionUtils.invokeMethodOnObject(jmsMessage,
						"getObjectProperty", new Class[] { String.class }, new Object[] {propertyName});
				properties.put(propertyName, propertyValueAsObject);
			}
		
		}catch(Throwable e){
			properties = null;
		}
		return properties;
	}

	/*
     * Clears a messages properties using the JMS API
     */
    public static void clearProperties(Object jmsMessage){
    	try{
	        ReflectionUtils.invokeMethodOnObject(jmsMessage,
    									  		  "clearProperties", new Class[0],
    									  		  new Object[0]);
    	}catch(Exception e){
    		if (logger.isDebugEnabled(MQPPLog.getModule())) {
				logger.debug(kModule,
						"Could not clear message properties using the JMS API: clearProperties() ");
			}
    	}
    }

    /*
     * Restores a messages properties using the JMS API
     */
    public static void restoreProperties(Object jmsMessage, Map<Object, Object> properties){
        // Writes each saved entry back with setObjectProperty, so every value keeps its saved
        // type. A failed entry is logged and the remaining entries still go ahead. Keys are cast
        // to String outside the try.
        Iterator<Object> iterator = properties.keySet().iterator();

        while (iterator.hasNext()) {

	        Object key =  iterator.next();
	        Object value =  properties.get(key);
	        Class[] paramTypes = new Class[] {String.class, Object.class};
	        Object[] paramvalues = new Object[] {(String) key, value};
        	try {

        		ReflectionUtils.invokeMethodOnObject(jmsMessage,
				  	   									  "setObjectProperty", paramTypes, 
				  	   									  paramvalues);
			} catch (Exception e) {
				logger.warn(kModule,"Could not restore message properties on the JMS message object: ");
			}
        	
        }
    }
    
    
    /**
     * Reads CA_APM_Destination_Queue_Name from a message. Null comes back when the property is
     * absent or a reflective step fails. An InvocationTargetException, which wraps errors thrown
     * by the message's own method, is passed over without a log.
     */
    public static String getDestinationQueueName(Object jmsMessageObject){
		String destinationQueueName = null;
		try {
			destinationQueueName = (String) ReflectionUtils
					.invokeMethodOnObject(jmsMessageObject, "getStringProperty",
							new Class[] { String.class },
							new Object[] { MQ_DESTINATION_PROPERTY_NAME });
			if (logger.isDebugEnabled(MQPPLog.getModule())) {
				logger.debug(
						MQPPLog.getModule(),
						"MQTransactionTracerUtil:getDestinationQueueName:"
								+ MQ_DESTINATION_PROPERTY_NAME
								+ " property from jms message object is: "
								+ destinationQueueName);
			}
		} catch (InvocationTargetException e) {
			
		} catch (SecurityException e) {
			logger.warn(
					kModule,
					"MQTransactionTracerUtil:getDestinationQueueName: Failed getting Destination Queue Name");
		} catch (IllegalArgumentException e) {
			logger.warn(
					kModule,
					"MQTransactionTracerUtil:getDestinationQueueName: Failed getting Destination Queue Name due to IllegalArgumentException");
		} catch (NoSuchMethodException e) {
			logger.warn(
					kModule,
					"MQTransactionTracerUtil:getDestinationQueueName: Failed getting Destination Queue Name due to NoSuchMethodException");
		} catch (IllegalAccessException e) {
			logger.warn(
					kModule,
					"MQTransactionTracerUtil:getDestinationQueueName: Failed getting Destination Queue Name due to IllegalAccessException");
		}

		return destinationQueueName;
	}

}
