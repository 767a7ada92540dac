package com.ca.apm.agent.extension.mq.utils;

import com.ca.apm.agent.extension.mq.constants.MQClassConstants;
import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.wily.introscope.agent.util.ReflectionUtils;
import com.wily.util.feedback.IModuleFeedbackChannel;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Contains the utility classes required for Queues.
 */
public final class CAQueueUtils implements MQClassConstants {

	/* Class name for use in log messages. */
	private static final String CLASS_NAME = "CAQueueManagerUtils.";

 	/*
	 * Queue type definitions.  Not defining all of definitions here for now
	 */
 	/* Inquire operation  */
	public static final int QUEUE_INQUIRE = 0x00000020;
	/* inquire set operation  */
	public static final int QUEUE_INQUIRE_SET = 0x00000060;
	/* Queue type - permanent dynamic */
	public static final int QUEUE_PERMANENT_DYNAMIC = 2; 
	/* Queue type - temporary dynamic */
	public static final int QUEUE_TEMPORARY_DYNAMIC = 3; 
	/**
	 * The constants below are plain ints kept here for callers; nothing in this class reads them.
	 */
	public static final int QUEUE_TYPE_LOCAL = 1;  //Local Queue
	public static final int QUEUE_TYPE_CLUSTER = 7; //Cluster Queue
	//Cache Field which gets the parse Destination Qname from activation specs
	private static Field sDelegate = null;
	private static Field sProviderSession = null;
	private static Field sAsfDestination = null;
	private static Field sProperties = null;
	//Cache Field which gets the parse Destination Qname from MQMessageConsumer
	private static Field sCommonSess = null;
	private static Field sConnection = null;
	private static Field sExceptionListenerProxy = null;
	private static Field sListener = null;
	private static Field sDestination = null;
	private static Method mgetDestinationQueue = null;

	private static IModuleFeedbackChannel logger = MQPPLog.getLogger();

	/* Methods utility for CAQueue */
	
	/**
	 * Description: Finds whether the queue-name given is a dynamic queue
	 * 
	 * @param mqObject
	 *            The object for MQ
	 * @param queuename
	 *            String name of the queue.
	 * @return true if the queue is dynamic, false otherwise.
	 */
	public static boolean isDynamicQueue(final Object mqObject, String queuename) {
		// Stays false when mqObject is null or its class name is not one of the three exact names
		// below, so subclasses never match.
		boolean isDynamic = false;
		if (mqObject != null) {
			QueueVO qVO = null;
			final String mqObjectClassName = mqObject.getClass().getName();
	          //mqObject can be MQQueue or MQQueueManager
      	  	if (mqObjectClassName.equals("com.ibm.mq.MQQueue") || mqObjectClassName.equals("com.ibm.mq.MQDestination")) {
      	  		// MQQueue and MQDestination objects are looked up in QueueRepository, and
      	  		// MQQueueManager objects in QueueManagerRepository.
      	  		qVO = QueueRepository.getQueueVO(mqObject, queuename);
      	  	} else if (mqObjectClassName.equals("com.ibm.mq.MQQueueManager")) {
      	  		qVO = QueueManagerRepository.getQueueVO(mqObject, queuename);
      	  	}
            
      	  	// A null lookup result counts as not dynamic.
      	  	if (qVO != null && qVO.isDynamic()) {
      	  		isDynamic = true;
      	  	}
		} 
		return isDynamic;
	}

	/**
	 * Gets jmsDestination Object and get the QueueName from the JMSDestination
	 * Object.
	 * 
	 * @param jmsDestinationObject
	 *            the JMSDestination Object.
	 * @return QueueName - name queue defined in the destination object.
	 * @throws Exception
	 *             - exception happend while parsing.
	 */
	public static String getDestinationQueueName(final Object jmsDestinationObject) throws Exception {
		// Starts as "" so every failure returns "" and never null, even though the method declares
		// Exception.
		String queueName = "";

		try {
			queueName = (String) ReflectionUtils.invokeMethodOnObject(jmsDestinationObject, "getQueueName",
					new Class[] {}, new Object[] {});
			// A null name becomes "", and surrounding whitespace is removed.
			queueName = queueName == null ? "" : queueName.trim();
		} catch (Exception e) {
			logger.warn("Failed to getQueueName for JMS Destination object");
		}
		return queueName;

	}
	
	/**
	 * Gets WMQDestination Object and get the QueueName from the JMSDestination
	 * Object.
	 * 
	 * @param wmqDestinationObject
	 *            the WMQDestination Object.
	 * @return QueueName - name queue defined in the destination object.
	 * @throws Exception
	 *             - exception happend while parsing.
	 */
	public static String getWMQDestinationName(final Object wmqDestinationObject) throws Exception {
		String queueName = "";

		try {
			// Same pattern as getDestinationQueueName, but reads getName. Failures are logged and
			// return "".
			queueName = (String) ReflectionUtils.invokeMethodOnObject(wmqDestinationObject, "getName",
					new Class[] {}, new Object[] {});
			queueName = queueName == null ? "" : queueName.trim();
		} catch (Exception e) {
			logger.warn("Failed to getName for WMQ Destination object");
		}
		return queueName;

	}
	
	/**
	 * Gets jmsDestination Object and get the TopicName from the JMSDestination
	 * Object.
	 * 
	 * @param jmsDestinationObject
	 *            the JMSDestination Object.
	 * @return TopicName - name of the topic defined in the destination object.
	 * @throws Exception
	 *             - exception happend while parsing.
	 */
	public static String getDestinationTopicName(final Object jmsDestinationObject) throws Exception {
		String topicName = "";

		try {
			// Same pattern, reading getTopicName. Failures are logged and return "".
			topicName = (String) ReflectionUtils.invokeMethodOnObject(jmsDestinationObject, "getTopicName",
					new Class[] {}, new Object[] {});
			topicName = topicName == null ? "" : topicName.trim();
		} catch (Exception e) {
			logger.warn("Failed to getTopicName for JMS Destination object");
		}
		return topicName;

	}

	/**
	 * Gets JMSMQQueue object and get the base queue name using reflection.
	 * 
	 * @param jmsMQQueueObject
	 *            the JMSMQQueue object.
	 * @return QueueName - queue name form the Object.
	 * @throws Exception
	 *             - Exception during parsing.
	 */
	public static String getJMSBaseQueueName(final Object jmsMQQueueObject) throws Exception {
		String queueName = "";

		try {
			// ReflectionUtils is used here rather than the local invokeMethodOnObject. Null
			// becomes "", and failures return "".
			queueName = (String) ReflectionUtils.invokeMethodOnObject(jmsMQQueueObject, "getBaseQueueName",
					new Class[] {}, new Object[] {});

			queueName = queueName == null ? "" : queueName.trim();

		} catch (Exception e) {
			logger.warn("Failed to getName for JMS MQQueue object");
		}
		return queueName;
	}

	/**
	 * Get the base topic name form the JMSMQTopic Object using reflection.
	 * 
	 * @param jmsMQTopicObject
	 *            the JMSMQTopic Object.
	 * @return TopicName - Name of the topic.
	 * @throws Exception
	 *             - Exception during parsing.
	 */
	public static String getJMSBaseTopicName(final Object jmsMQTopicObject) throws Exception {
		String topicName = "";

		try {
			topicName = (String) ReflectionUtils.invokeMethodOnObject(jmsMQTopicObject, "getBaseTopicName",
					new Class[] {}, new Object[] {});

			topicName = topicName == null ? "" : topicName.trim();

		} catch (Exception e) {
			logger.warn("Failed to getBaseTopicName for JMS MQ Topic object");
		}
		return topicName;
	}

	/**
	 * Gets the definition type usding reflections.
	 * 
	 * @param mqQueue
	 *            the queue object.
	 * @return the definition type.
	 */
	public static int getQueueDefinitionType(final Object mqQueue) {
		// -1 means unknown. It is returned for null input, for any reflection failure, and when
		// getInt returns null, because unboxing that null throws inside the try.
		int definitionType = -1;
		if (mqQueue == null) {
			return definitionType;
		}

		try {
			// getDeclaredMethod sees only methods declared on the exact class. The walk therefore
			// steps past MQQueue and then MQDestination, in that order, to reach the class that
			// declares getInt. Swapping the two checks would skip only one level.
			Class<?> mqQueueSuperClass = mqQueue.getClass().getSuperclass();

			if (mqQueueSuperClass.getName().equals("com.ibm.mq.MQQueue")) {
				mqQueueSuperClass = mqQueueSuperClass.getSuperclass();
			}

			if (mqQueueSuperClass.getName().equals("com.ibm.mq.MQDestination")) {
				mqQueueSuperClass = mqQueueSuperClass.getSuperclass();
			}

			// The selector argument is passed through unchanged. The method is looked up on the
			// superclass but invoked on mqQueue itself.
			definitionType = (Integer) invokeMethodOnClass(mqQueue, mqQueueSuperClass, "getInt", new Class[] { int.class }, new Object[] { new Integer(MQIA_DEFINITION_TYPE) });

		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(), CLASS_NAME + "getQueueDefinitionType(mqQueue) ", e);
		}

		if (logger.isDebugEnabled(MQPPLog.getModule())) {
			logger.debug(MQPPLog.getModule(), CLASS_NAME + "getQueueDefinitionType(mqQueue) definitionType "
					+ definitionType);
		}
		return definitionType;
	}

	/**
	 * Get all of the Queue type info using reflection.
	 * 
	 * @param mqQueue
	 *            the Queue.
	 * @return the queue type.
	 */
	public static int getQueueType(final Object mqQueue) {
		// -1 is returned for null input or any failure, as in getQueueDefinitionType.
		int queueType = -1;
		if (mqQueue == null) {
			return queueType;
		}

		try {
			// Same two-step superclass walk as getQueueDefinitionType. Only the selector argument
			// differs.
			Class<?> mqQueueSuperClass = mqQueue.getClass().getSuperclass();

			if (mqQueueSuperClass.getName().equals("com.ibm.mq.MQQueue")) {
				mqQueueSuperClass = mqQueueSuperClass.getSuperclass();
			}

			if (mqQueueSuperClass.getName().equals("com.ibm.mq.MQDestination")) {
				mqQueueSuperClass = mqQueueSuperClass.getSuperclass();
			}

			queueType = (Integer) invokeMethodOnClass(mqQueue, mqQueueSuperClass, "getInt", new Class[] { int.class }, new Object[] { new Integer(MQIA_Q_TYPE) });

		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(), CLASS_NAME + "getQueueType(mqQueue) ", e);
		}

		if (logger.isDebugEnabled(MQPPLog.getModule())) {
			logger.debug(MQPPLog.getModule(), CLASS_NAME + "getQueueType(mqQueue) queueType " + queueType);
		}
		return queueType;
	}

	/**
	 * use reflection to get the value from MQQueue Object, no other way to
	 * get this value.
	 * 
	 * @param mqQueue
	 *            - MQQueue Object.
	 * @return the options of a MQQueue Object.
	 */
	public static int getQueueOpenOptions(final Object mqQueue) {
		int qOpenOptions = -1;

		if (mqQueue == null) {
			return qOpenOptions;
		}

		try {
			// getField finds only public fields, declared or inherited. If openOptions is not
			// public, NoSuchFieldException is logged and -1 is returned.
			qOpenOptions = (Integer) CAQueueUtils.getFieldValueOfObject(mqQueue.getClass(), mqQueue, "openOptions");

		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(), CLASS_NAME + "getQueueOpenOptions(mqQueue) ", e);
		}

		if (logger.isDebugEnabled(MQPPLog.getModule())) {
			logger.debug(MQPPLog.getModule(), CLASS_NAME + "getQueueOpenOptions(mqQueue) qOpenOptions " + qOpenOptions);
		}
		return qOpenOptions;
	}
	


	/**
	 * Description:uses reflection to get the getBaseQueueName from MQQueue.
	 * 
	 * @param mqQueue
	 *            MQQueue Object.
	 * @return - the base queue name.
	 */
	public static String getBaseQueueName(final Object mqQueue) {
		// Unlike the name getters above, this returns null, not "", for null input or a failure.
		String baseQName = null;
		if (mqQueue == null) {
			return baseQName;
		}
		try {
			// trim() is applied directly to the result, so a null result throws a
			// NullPointerException. That exception is caught and logged, and null is returned.
			baseQName = ((String) ReflectionUtils.invokeMethodOnObject(mqQueue, "getAttributeString", new Class[] {
					int.class, int.class }, new Object[] { new Integer(2002),
					new Integer(MQ_NAME_LENGTH) })).trim();
		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(), CLASS_NAME + "getBaseQueueName(mqQueue) ", e);
		}

		if (logger.isDebugEnabled(MQPPLog.getModule())) {
			logger.debug(MQPPLog.getModule(), CLASS_NAME + "getBaseQueueName(mqQueue) baseQName " + baseQName);
		}

		return baseQName;
	}
	
	/**
	 * Description:uses reflection to get the BasequeueName from ActivationSpecs
	 * @param jmsObject
	 *            - MQMessageConsumer Object jmsObject .
	 * @return - the base queue name.
	 */
	
	public static String getActivationSpecDestinationName(Object jmsObject){
		String fQueueName = null;
		
		try {
			// The fields are read from the superclass of the runtime class, not the class itself.
			Class<? extends Object> jmsObjectclass = jmsObject.getClass().getSuperclass();
			
			// Each Field is resolved once, on the first call, and cached in a static for all later
			// objects. Every later jmsObject must therefore have the same class chain. There is no
			// synchronization, so concurrent first calls may each resolve and store an equivalent
			// Field.
			if(sDelegate == null){
				sDelegate = jmsObjectclass.getDeclaredField("delegate");
				sDelegate.setAccessible(true);
			}

			// A null object anywhere along the chain throws a NullPointerException. The generic
			// handler catches it, and the method returns null.
			Object delegateObject = sDelegate.get(jmsObject);
			
			if(sProviderSession == null){
				sProviderSession = delegateObject.getClass().getDeclaredField("providerSession");
				sProviderSession.setAccessible(true);
			}

			Object providerSessionObject = sProviderSession.get(delegateObject);
			if(sAsfDestination == null){
				sAsfDestination = providerSessionObject.getClass().getDeclaredField("asfDestination");
				sAsfDestination.setAccessible(true);
			}
			Object asfDestinationObject = sAsfDestination.get(providerSessionObject);
			
			if(sProperties == null){
				sProperties = asfDestinationObject.getClass().getDeclaredField("properties");
				sProperties.setAccessible(true);
			}

			Object propertiesObject = sProperties.get(asfDestinationObject);
			
			fQueueName = (String)ReflectionUtils.invokeMethodOnObject(propertiesObject, "getBaseQueueName", new Class[]{}, new Object[]{});
	
		} catch (NoSuchFieldException nsfEx) {
			logger.warn(MQPPLog.getModule(), CLASS_NAME + "getActivationSpecDestinationName" + nsfEx.getMessage());
			
		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(), CLASS_NAME + "getActivationSpecDestinationName", e);
		}
		
		return fQueueName;

	}
	
	/**
	 * Description:uses reflection to get the BasequeueName from the destination held by the session's connection
	 * @param jmsObject
	 *            - MQMessageConsumer Object jmsObject .
	 * @return - the base queue name.
	 */
	public static String getActivationSpecDestinationQueueName(Object jmsObject){
		String fQueueName = null;
		
		try {
			Class<? extends Object> jmsObjectclass = jmsObject.getClass();
			
			// Fields are looked up on MQSession itself, or on the direct superclass of any other
			// class.
			if(!jmsObjectclass.getName().equals("com.ibm.mq.jms.MQSession")){
				jmsObjectclass = jmsObjectclass.getSuperclass();
			}
			
			// Cached once, like the activation-spec fields above. The chain runs commonSess,
			// connection, exceptionListenerProxy, eListener, theDestination.
			if(sCommonSess == null){
				sCommonSess = jmsObjectclass.getDeclaredField("commonSess");
				sCommonSess.setAccessible(true);
			}

			Object commonSessObject = sCommonSess.get(jmsObject);
			
			if(sConnection == null){
				sConnection = commonSessObject.getClass().getDeclaredField("connection");
				sConnection.setAccessible(true);
			}

			Object connectionObject = sConnection.get(commonSessObject);
			
			if(sExceptionListenerProxy == null){
				sExceptionListenerProxy = connectionObject.getClass().getDeclaredField("exceptionListenerProxy");
				sExceptionListenerProxy.setAccessible(true);
			}

			Object exceptionListenerProxyObject = sExceptionListenerProxy.get(connectionObject);
			
			if(sListener == null){
				sListener = exceptionListenerProxyObject.getClass().getDeclaredField("eListener");
				sListener.setAccessible(true);
			}

			Object eListenerObject = sListener.get(exceptionListenerProxyObject);
			
			if(sDestination == null){
				sDestination = eListenerObject.getClass().getDeclaredField("theDestination");
				sDestination.setAccessible(true);
			}

			Object theDestinationObject = sDestination.get(eListenerObject);
				
			if(mgetDestinationQueue == null){
				// getMethod finds only public methods, including inherited ones. The cached Method
				// is reused on later destination objects.
				mgetDestinationQueue = theDestinationObject.getClass().getMethod("getBaseQueueName");
			}
			
			fQueueName = (String) mgetDestinationQueue.invoke(theDestinationObject);

			
		} catch (Exception e) {
			// Any failure along the chain leaves fQueueName null.
			logger.warn(MQPPLog.getModule(), CLASS_NAME + "getActivationSpecDestinationqueueName", e);
		}
		
		return fQueueName;

	}

	/** use to get all the field value of a class through reflections.
	 * 
	 * @param clazz  Class Object.
	 * @param obj 	object on which the method to be invoked.
	 * @param fieldName Field Name.
	 * @return the object value to the described field name
	 * @throws SecurityException if any security exception throws
	 * @throws NoSuchFieldException if given field name does not exist.
	 * @throws IllegalArgumentException if any Argument exception throws
	 * @throws IllegalAccessException illegal access exception can throw
	 */
	public static Object getFieldValueOfObject(final Class<?> clazz, final Object obj, final String fieldName)
		throws SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException {

		// Only public fields are found, whether declared or inherited. obj may be null only when
		// the field is static.
		Field field = clazz.getField(fieldName);
		field.setAccessible(true);
		return field.get(obj);
	}

	/** use to set all the field value of a class through reflections.
	 * 
	 * @param clazz  Class Object.
	 * @param obj 	object on which the method to be invoked.
	 * @param fieldName Field Name.
	 * @param setValue the object value set to the described field name
	 * @throws SecurityException if any security exception throws
	 * @throws NoSuchFieldException if given field name does not exist.
	 * @throws IllegalArgumentException if any Argument exception throws
	 * @throws IllegalAccessException illegal access exception can throw
	 */
	public static void setFieldValueOfObject(final Class<?> clazz, final Object obj, final String fieldName, 
			final Object setValue) 
		throws SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
		
		// Same lookup rule as getFieldValueOfObject: public fields only.
		Field field = clazz.getField(fieldName);
		field.setAccessible(true);
		field.set(obj, setValue);		
	}

	/**
	 *  use to invoke all the method with param value of an Object through reflections.
	 * 
	 * @param object Java Object on which the method to be invoked.
	 * @param methodName The Method name that to be invoked
	 * @param parameterTypes param type used for this method.
	 * @param args param value used for this method.
	 * @return the result of the invoked method by this object.
	 * @throws NoSuchMethodException the specified method not found on this object.
	 * @throws SecurityException if any security exception thrown.
	 * @throws IllegalArgumentException if any illegal Argument exception thrown.
	 * @throws IllegalAccessException if any illegal access exception thrown.
	 * @throws InvocationTargetException if any invocation exception thrown.
	 */
	public static Object invokeMethodOnObject(final Object object, final String methodName, 
			final Class<?>[] parameterTypes, final Object[] args) 
		throws NoSuchMethodException, SecurityException, IllegalArgumentException, IllegalAccessException, 
			InvocationTargetException {
		
		Class<?> clazz = object.getClass();
		// getDeclaredMethod does not search superclasses. For a method declared higher up, use
		// invokeMethodOnClass with that class.
		Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
		method.setAccessible(true);
		return method.invoke(object, args);
	}

	/**
	 * use to invoke all the method with param value of an class through reflections.
	 * 
	 * @param object Java Object on which the method to be invoked.
	 * @param clazz class on which the method to be invoked
	 * @param methodName The Method name that to be invoked
	 * @param parameterTypes param type used for this method.
	 * @param args param value used for this method.
	 * @return the result of the invoked method by this object.
	 * @throws NoSuchMethodException the specified method not found on this object.
	 * @throws SecurityException if any security exception thrown.
	 * @throws IllegalArgumentException if any illegal Argument exception thrown.
	 * @throws IllegalAccessException if any illegal access exception thrown.
	 * @throws InvocationTargetException if any invocation exception thrown.
	 */
	public static Object invokeMethodOnClass(final Object object, final Class<?> clazz, final String methodName,
			final Class<?>[] parameterTypes, final Object[] args) 
		throws NoSuchMethodException, SecurityException, IllegalArgumentException, IllegalAccessException, 
			InvocationTargetException {

		// The method is looked up on clazz but invoked on object, so object must be an instance of
		// clazz.
		Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
		method.setAccessible(true);
		return method.invoke(object, args);
	}

}
