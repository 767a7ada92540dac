package com.ca.apm.agent.extension.mq.utils;

import com.ca.apm.agent.extension.mq.constants.MQClassConstants;
import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.wily.introscope.agent.AgentNotAvailableException;
import com.wily.introscope.agent.AgentShim;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.util.ReflectionUtils;
import com.wily.util.adt.IWeakIdentityMap;
import com.wily.util.feedback.IModuleFeedbackChannel;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * This class would be responsible to providing the IBM MQ Properties information.
 */
public final class CAMQUtils implements MQClassConstants {
	private static final String CLASS_NAME="CAMQUtils.";
	
	//MQ Related properties constants
	public static final String HOST_NAME_PROPERTY = "hostname";
	public static final String CHANNEL_PROPERTY = "channel";
	public static final String PORT_PROPERTY = "port";
	/** Coded Character Set Identifier */
	public static final String CCSID_PROPERTY = "CCSID";
	/**
	 * This matches the "0" connection mode that is treated as bindings mode in
	 * getJMSObjectProperties.
	 */
	public static final String MQCONN_BINDING_MODE = String.valueOf(0);
	public static final String TRANSPORT_PROPERTY = "transport";
	public static final String TRANSPORT_MQSERIES_CLIENT = "MQSeries Client";
	public static final String TRANSPORT_MQSERIES_BINDINGS = "MQSeries Bindings";
	public static final String TRANSPORT_MODE = "TRANSPORT_MODE";
	public static final String QUEUEMANAGER_NAME = "QUEUEMANAGER_NAME";
	private static final int QUEUE_PREFIX_LENGTH = 6;
	
	private static IWeakIdentityMap  consumersOrProducersInfo = null;
	
	private static IModuleFeedbackChannel logger = MQPPLog.getLogger();
	
	static{
		IAgent agent = null;

        try {
            agent = AgentShim.getAgent();
            // The map is keyed by object identity and holds keys weakly, so tracked consumers and
            // producers can still be collected. If the agent is unavailable, it stays null.
            consumersOrProducersInfo = agent.IAgent_getConcurrentMapFactory().
            		getConcurrentCappedWeakIdentityMap("jmsConsumerToDestination");
        } catch (AgentNotAvailableException e) {
        	logger.warn(MQPPLog.getModule(), "AgentNotAvailableException");
        	logger.debug( e);
        } 		
	}
	
	/**
	 * Populate JMS Destination Details for the specified JMS MessageConsumer.
	 * @param msgConsumerOrProducer Instance of MessageConsumer
	 * @param jmsDestination Instance of Destination
	 */
	public static void populateConsumerOrProducerDetails(Object msgConsumerOrProducer, 
			Object jmsDestination){
		// Later lookups use the same instance, because identity and not equals() decides the
		// match.
		consumersOrProducersInfo.putWeak(msgConsumerOrProducer, jmsDestination);
	}
	
	/**
	 * Retrieve JMS Message Session Details for the persisted JMS MessageConsumer.
	 * @param msgConsumerOrProducer Instance of Destination
	 * @return Instance of a Destination as stored during populateConsumerOrProducerDetails
	 */
	public static Object getDestinationInfoFromSession(Object msgConsumerOrProducer){
		// Returns whatever was stored for this exact instance, or null if nothing was stored or
		// the entry has been dropped from the capped map.
		return consumersOrProducersInfo.getWeak(msgConsumerOrProducer);
	}
	
	/**
	 * This method will retrieve the specified property from MQManagedConnection object.
	 * 
	 * @param mqManConObject MQManagedConnection from MQConnection,MQQueueManager MQAQSession objects depending on type of the flow (ConsumerOrProducer/break out) identified.
	 * @param propertyName Important MQ properties like HOST_NAME, PORT, SSLService etc.
	 * @return String Value of the specified MQ property
	 * @throws Exception
	 */
	public static String getPropertyMQManagedConnection(Object mqManConObject, String propertyName) 
			throws Exception{
		Object propertyValue = null;
		
		Hashtable<Object, Object> props = null;
		if(mqManConObject != null){
			Class<?> mqManConClass = mqManConObject.getClass();/*Get the Class of MQManagedConnection*/
			// Reads the private properties table of the managed connection by reflection.
			props = (Hashtable)ReflectionUtils.getFieldValueOfObject(mqManConClass,
					mqManConObject, "properties"); /*Get All the Properties from MQManConObject*/
			/*Extract Specific Property Value */
			propertyValue = props.get(propertyName);
			
			/*If Hostname does not exists check for Bindings Mode*/
			if(HOST_NAME_PROPERTY.equals(propertyName)&&propertyValue==null){
				// A missing host name in bindings transport means a local queue manager, so
				// "localhost" is reported.
				if(props.get(TRANSPORT_PROPERTY).toString().trim().equals(TRANSPORT_MQSERIES_BINDINGS)){
					propertyValue="localhost";
				}else{
					Object mqSESSIONObject = ReflectionUtils.getFieldValueOfObject(
							mqManConObject.getClass(), mqManConObject, 
							"session");
					if(mqSESSIONObject!=null){
						Class<?> mqSessionClassName = mqSESSIONObject.getClass();
						// An MQSESSION-class session is also treated as local and gets
						// "localhost".
						if(mqSessionClassName.getName().equals("com.ibm.mq.MQSESSION") && 
								HOST_NAME_PROPERTY.equals(propertyName)){
							propertyValue="localhost";
						}
					}
				}
			}
			 
			 if(logger.isDebugEnabled(MQPPLog.getModule())){ 
				 logger.debug(MQPPLog.getModule(),CLASS_NAME+"getPropertyMQManagedConnection property Name: "+propertyName+
						 " value: "+propertyValue );
			 }
		}
		// Never returns null. A missing property or a null connection object yields an empty
		// string.
		return propertyValue==null?"":propertyValue.toString().trim();
	}
	
	/**
	 * This method will retrieve the specified property from MQQueueManager's inner class MQManagedConnection. 
	 * 
	 * @param mqQueueManagerObject 
	 * @param propertyName Important MQ properties like HOST_NAME, PORT, SSLService etc.
	 * @return String Value of the specified MQ property
	 * @throws Exception
	 */
	
	public static String getPropertyMQQueueManager(Object mqQueueManagerObject, String propertyName)
			throws Exception{
		String propertyValue="";
		// The managed connection is read from the queue manager's mqManCon field. A null field
		// makes the delegate return an empty string.
		Object mqManConObject = null;
		if(mqQueueManagerObject != null){
			/*Has MQManCon of MQQueueManager Class*/
			mqManConObject = ReflectionUtils.getFieldValueOfObject(mqQueueManagerObject.getClass(), 
					mqQueueManagerObject, "mqManCon");
			
			/*Reflect to Inner Class to Get Property Value from MQManagedConnection*/
			propertyValue = getPropertyMQManagedConnection(mqManConObject, propertyName);
		}	
		return propertyValue;
	}
	
	/**
	 * Get the Session from which this MessageConsumer is created.
	 * 
	 * @param jmsBytesMessageImpl Instance of the com.ibm.msg.client.jms.internal.JmsBytesMessageImpl,
	 *  com.ibm.msg.client.jms.internal.JmsMapMessageImpl or com.ibm.msg.client.jms.internal.JmsStreamMessageImpl
	 *  or com.ibm.msg.client.jms.internal.JmsTextMessageImpl
	 * @return messageSession holding the Message Session Class
	 * @throws Exception
	 */
	public static Object getMessageSessionObject(Object jmsBytesMessageImpl)
			throws Exception{
		Object jmstheSession=null;
		logger.debug(MQPPLog.getModule(),CLASS_NAME+"getMessageSessionObject ");
		if(jmsBytesMessageImpl != null){
			/*Get the Class from JmsMessageImpl*/
			Class<?> jmsMessageImplClass = jmsBytesMessageImpl.getClass().getSuperclass();
			/*Get the Instance of the Class*/
			if(jmsBytesMessageImpl != null){
				/*Check for Sub Class*/
				if(jmsMessageImplClass.getName().equals("com.ibm.msg.client.jms.internal.JmsPropertyContextImpl")){
					// When the superclass is JmsPropertyContextImpl, the object's own class is
					// taken as the one to compare against JmsMessageImpl for theSession.
					jmsMessageImplClass = jmsBytesMessageImpl.getClass();
					}
				// Only a class named JmsMessageImpl is read. Any other message type returns null.
				if(jmsMessageImplClass.getName().equals("com.ibm.msg.client.jms.internal.JmsMessageImpl")){
					jmstheSession = ReflectionUtils.getFieldValueOfObject(jmsMessageImplClass, jmsBytesMessageImpl, 
							"theSession");
					if(logger.isDebugEnabled(MQPPLog.getModule())){
						logger.debug(MQPPLog.getModule(),CLASS_NAME+"getMessageSessionObject "+(jmstheSession == null ? null : jmstheSession.getClass().getName()));
					}}
			}}
		
		return jmstheSession;
	}
	
	/**
	 * Retrieve JMS Message Consumer Destination Details.
	 * 
	 * @param mqSessionObject Instance of MQ from which this details needs to be retrieved.
	 * @return instance of Destination
	 * @throws Exception
	 */
	public static Object getMQJMSListenerDestination(Object mqSessionObject)
			throws Exception{
		Object listenerDestination=null;
		if(mqSessionObject != null){
			Class<?> mqSessionClass = mqSessionObject.getClass();
			/*Get the super Class for these classes*/
			if(mqSessionClass.getName().equals("com.ibm.mq.jms.MQQueueSession") ||
					mqSessionClass.getName().equals("com.ibm.mq.jms.MQTopicSession") ||
					mqSessionClass.getName().equals("com.ibm.mq.jms.MQXASession")){
				// These session classes inherit commonSess from their direct superclass. The field
				// is read through the declaring class, so lookup starts one level up.
				mqSessionClass = mqSessionClass.getSuperclass();
			}
			/*XA queue and topic sessions are two levels below the class holding commonSess*/
			else if(mqSessionClass.getName().equals("com.ibm.mq.jms.MQXAQueueSession") ||
					mqSessionClass.getName().equals("com.ibm.mq.jms.MQXATopicSession")){
				// XA queue and topic sessions sit two levels below the class that declares
				// commonSess.
				mqSessionClass = mqSessionClass.getSuperclass().getSuperclass();
			}
			/*Reflect from the above field to get the MDBListener wrapper*/
			Object jmsSessionObject = ReflectionUtils.getFieldValueOfObject(mqSessionClass, 
					mqSessionObject, "commonSess");
			if(jmsSessionObject != null){
				/*Check for Queue, Topic or XA Session */
				Class<?> jmsSessionClass = jmsSessionObject.getClass();
				if(jmsSessionClass.getName().equals("com.ibm.msg.client.jms.internal.JmsQueueSessionImpl") ||
						jmsSessionClass.getName().equals("com.ibm.msg.client.jms.internal.JmsTopicSessionImpl") ||
						jmsSessionClass.getName().equals("com.ibm.msg.client.jms.internal.JmsXASessionImpl")){
					// The same declaring-class rule applies to messageListener: these
					// implementations inherit it from JmsSessionImpl one level up.
					jmsSessionClass = jmsSessionClass.getSuperclass();
				}
				else if(jmsSessionClass.getName().equals("com.ibm.msg.client.jms.internal.JmsXATopicSessionImpl") ||
						jmsSessionClass.getName().equals("com.ibm.msg.client.jms.internal.JmsXAQueueSessionImpl")){
					// XA queue and topic session implementations are two levels below
					// JmsSessionImpl.
					jmsSessionClass = jmsSessionClass.getSuperclass().getSuperclass();
				}
				
				// Any other session class yields a null destination.
				if(jmsSessionClass.getName().equals("com.ibm.msg.client.jms.internal.JmsSessionImpl")){
				Object mqFacadeListenerObject = ReflectionUtils.getFieldValueOfObject(jmsSessionClass, 
						jmsSessionObject, "messageListener");
				/*MDBWrappper handles the Message Consumer for MDB*/
				Object mdbWrapperObject = ReflectionUtils.getFieldValueOfObject(
						mqFacadeListenerObject.getClass(), 
						mqFacadeListenerObject, "listener");
				// An endpoint wrapper for message-driven beans is skipped, so for that listener
				// the result stays null.
				if(!mdbWrapperObject.getClass().getName().equals("com.ibm.mq.connector.inbound.MessageEndpointWrapper"))
					listenerDestination = ReflectionUtils.getFieldValueOfObject(mdbWrapperObject.getClass(), 
																		mdbWrapperObject, "jmsDest");
			}}}
		return listenerDestination;
	}
	/**
	 * Interrogates the <code>JMSObject</code> for the value found at the specified JMS extended property.
	 * 
	 * @param jmsObject JMSObject is the reference class of <code>ConnectionFactory</code> or <code>Queue/Topic</code> object
	 * @param xmsc_wmq_propertyConstant JMS extended property constant defined in <code>com.ibm.msg.client.wmq.WMQConstants</code> class
	 * @return String the value for the specified additional property
	 * @throws Exception
	 */
	public synchronized static String getJMSObjectProperty(Object jmsObject,String xmsc_wmq_propertyConstant) 
			throws Exception{
		String xmsc_wmq_propertyValue="";
		if(jmsObject != null){
			Object propertyValue = ReflectionUtils.invokeMethodOnObject(
					jmsObject, "getStringProperty", 
					new Class<?>[]{String.class}, new Object[]{xmsc_wmq_propertyConstant}); /*Extract the PropertyValue from the JMSObject*/
			if(logger.isDebugEnabled(MQPPLog.getModule())){
			logger.debug(MQPPLog.getModule(),CLASS_NAME+"getJMSObjectProperty "+propertyValue);
			}
			
			// Non-string property values are ignored and leave the result empty.
			if((propertyValue!=null) && propertyValue instanceof String){
				xmsc_wmq_propertyValue = (String)propertyValue;
			}
			
			/*If MQ Host Name is not available take it from the connection name list*/
			if((xmsc_wmq_propertyValue == null || xmsc_wmq_propertyValue.trim().length()==0) &&
					"XMSC_WMQ_HOST_NAME".equals(xmsc_wmq_propertyConstant)){
				// The constant is reassigned so that the final debug line names the property
				// actually read.
				xmsc_wmq_propertyConstant =	"XMSC_WMQ_CONNECTION_NAME_LIST_INT";
				xmsc_wmq_propertyValue = (String)ReflectionUtils.invokeMethodOnObject(
						jmsObject, "getStringProperty", 
						new Class<?>[]{String.class}, new Object[]{xmsc_wmq_propertyConstant});
				// Keeps the text before the first parenthesis. For example, "h1(5000)" gives "h1".
				xmsc_wmq_propertyValue = xmsc_wmq_propertyValue!=null?xmsc_wmq_propertyValue.substring(0,xmsc_wmq_propertyValue.indexOf("(")):xmsc_wmq_propertyValue;
			}/*If MQ Port is not available take it from the connection name list*/
			if((xmsc_wmq_propertyValue == null || xmsc_wmq_propertyValue.trim().length()==0) && "XMSC_WMQ_PORT".equals(xmsc_wmq_propertyConstant)){
				xmsc_wmq_propertyConstant =	"XMSC_WMQ_CONNECTION_NAME_LIST_INT";
				xmsc_wmq_propertyValue = (String)ReflectionUtils.invokeMethodOnObject(
						jmsObject, "getStringProperty", 
						new Class<?>[]{String.class}, new Object[]{xmsc_wmq_propertyConstant});
				// Keeps the text between the first parentheses. For example, "h1(5000)" gives
				// "5000".
				xmsc_wmq_propertyValue = xmsc_wmq_propertyValue!=null?xmsc_wmq_propertyValue.substring(xmsc_wmq_propertyValue.indexOf("(") + 1, xmsc_wmq_propertyValue.indexOf(")")):xmsc_wmq_propertyValue;
			}	
			/*If Destination MQ QueueManager Name is null fetch resolved queueManager*/
			if((xmsc_wmq_propertyValue == null || xmsc_wmq_propertyValue.trim().length()==0) && "XMSC_WMQ_QUEUE_MANAGER".equals(xmsc_wmq_propertyConstant))
			{
				xmsc_wmq_propertyConstant =	"XMSC_WMQ_RESOLVED_QUEUE_MANAGER";
				xmsc_wmq_propertyValue = (String)ReflectionUtils.invokeMethodOnObject(
						jmsObject, "getStringProperty", 
						new Class<?>[]{String.class}, new Object[]{xmsc_wmq_propertyConstant});
			}}
		if(logger.isDebugEnabled(MQPPLog.getModule())) {
			logger.debug(MQPPLog.getModule(),CLASS_NAME+"getJMSObjectProperty PropertyName: "+xmsc_wmq_propertyConstant+" PropertyValue: "+xmsc_wmq_propertyValue);
			}
		// Returns a trimmed value, or an empty string when nothing was found.
		return xmsc_wmq_propertyValue==null?"":xmsc_wmq_propertyValue.trim();
	}
	
	public static String getExceptionMessage(Exception e) {
		// Falls back to toString() so that exceptions without a message still give readable text.
		return e.getMessage() == null ? e.toString() : e.getMessage();
	}
	

	/**
	 * This method will retrieve the specified property from JMSObject.
	 * 
	 * @param jmsObject JMSObject is the reference class of <code>ConnectionFactory</code> or <code>Queue/Topic</code> object
	 * @param xmsc_wmq_propertyConstant JMS extended property constant defined in <code>com.ibm.msg.client.wmq.WMQConstants</code> class
	 * @return String Value of the specified MQ property
	 * @throws Exception
	 */
	public static String getWMQObjectProperty(Object jmsObject,
			String xmsc_wmq_propertyConstant) throws Exception{
		// Unlike getJMSObjectProperty, this method casts the raw property value to String
		// directly.
		String xmsc_wmq_propertyValue="";
		if(jmsObject != null){
			xmsc_wmq_propertyValue = (String)ReflectionUtils.invokeMethodOnObject(
					jmsObject, "getStringProperty", 
					new Class<?>[]{String.class}, new Object[]{xmsc_wmq_propertyConstant});
			
			/*If MQ QueueManager Name is not available fetch the resolved queueManager*/
			if((xmsc_wmq_propertyValue == null || xmsc_wmq_propertyValue.trim().length() == 0) && "XMSC_WMQ_QUEUE_MANAGER".equals(xmsc_wmq_propertyConstant)){
				
				// The queue manager fallback runs before the host name check, but only one of them
				// can apply for a given constant.
				xmsc_wmq_propertyConstant = "XMSC_WMQ_RESOLVED_QUEUE_MANAGER";
				xmsc_wmq_propertyValue = (String)ReflectionUtils.invokeMethodOnObject(
						jmsObject, "getStringProperty", 
						new Class<?>[]{String.class}, new Object[]{xmsc_wmq_propertyConstant});
			}					
			/*If MQ Host Name is not available take it from the connection name list*/
			if((xmsc_wmq_propertyValue == null || xmsc_wmq_propertyValue.trim().length()==0) && 
					"XMSC_WMQ_HOST_NAME".equals(xmsc_wmq_propertyConstant)){
				xmsc_wmq_propertyConstant = "XMSC_WMQ_CONNECTION_NAME_LIST_INT";
				xmsc_wmq_propertyValue = (String)ReflectionUtils.invokeMethodOnObject(
						jmsObject, "getStringProperty", 
						new Class<?>[]{String.class}, new Object[]{xmsc_wmq_propertyConstant});
				/*Connection name list entries have the form <host>(<port>)*/
				xmsc_wmq_propertyValue = xmsc_wmq_propertyValue!=null?xmsc_wmq_propertyValue.substring(0,xmsc_wmq_propertyValue.indexOf("(")):xmsc_wmq_propertyValue;
			}}
		if(logger.isDebugEnabled(MQPPLog.getModule())){
			logger.debug(MQPPLog.getModule(),CLASS_NAME+"getWMQObjectProperty PropertyName: "+xmsc_wmq_propertyConstant+" PropertyValue: "+xmsc_wmq_propertyValue);
		}
		// Returns a trimmed value, or an empty string when nothing was found.
		return xmsc_wmq_propertyValue==null?"":xmsc_wmq_propertyValue.trim();
	}	
	
	/**
	 * This method will retrieve all MQ related properties. 
	 * 
	 * @param jmsObject The reference object for all MQ properties to be retrieved and prepared like hostname, port, SSLService etc.
	 *    Available JMS Extended Property Constants available in com.ibm.msg.client.wmq.WMQConstants
	 * @return Map in the form of <code>Map<Object, Object></code> populates all MQ related properties.
	 * @throws Exception
	 */	
	public static Map<Object, Object> getJMSObjectProperties(Object jmsObject,Object jmsDestination)
			throws Exception{
		// An empty map is returned for a null JMS object.
		Map<Object, Object> properties = new HashMap<Object, Object>();
		if(jmsObject != null){
		/*Define the values for required properties*/
		String hostName = getJMSObjectProperty(jmsObject, "XMSC_WMQ_HOST_NAME");
		String channelName = getJMSObjectProperty(jmsObject, "XMSC_WMQ_CHANNEL");
		String portNo = getJMSObjectProperty(jmsObject, "XMSC_WMQ_PORT");
		String qmgrName = null;
		// The destination's base queue manager name takes precedence over the connection
		// factory's.
		if(jmsDestination != null){
			String basequeueManager = (String)ReflectionUtils.invokeMethodOnObject(
					jmsDestination, "getBaseQueueManagerName", 
					new Class<?>[]{}, new Object[]{});
			/*If Message Destination QueueMAnager is not available get the Connection Factory QueueManager Name*/
			if(basequeueManager == null || "".equals(basequeueManager.trim())){
				qmgrName = getJMSObjectProperty(jmsObject, "XMSC_WMQ_QUEUE_MANAGER");
			}else{
				qmgrName = basequeueManager;
			}	
		}else{
			qmgrName = getJMSObjectProperty(jmsObject, "XMSC_WMQ_QUEUE_MANAGER");
		}
		
		String connectionMode = getJMSObjectProperty(jmsObject, "XMSC_WMQ_CONNECTION_MODE");
		String cipherSuite = getJMSObjectProperty(jmsObject, "XMSC_WMQ_SSL_CIPHER_SUITE");
		/*Connection Mode '0' is bindings mode*/
		if(connectionMode.equals("0") && (hostName==null || hostName.equals("")))
			hostName = "localhost";
		
		/*Populate HashMap of all the above retrieved/required information*/
		properties.put(HOST_NAME_PROPERTY, hostName);
		properties.put(CHANNEL_PROPERTY, channelName);
		// The port is added only when non-blank. A non-numeric value makes the Integer constructor
		// throw NumberFormatException out of this method.
		if(!portNo.equals("")){
		properties.put(PORT_PROPERTY, new Integer(portNo));}
		properties.put(TRANSPORT_MODE, connectionMode);
		properties.put(QUEUEMANAGER_NAME, qmgrName);
		
		// The cipher suite entry is added only when it is set and non-empty.
		if(cipherSuite!=null && !cipherSuite.equals("")){
			properties.put("SSL Cipher Suite", cipherSuite);
		}
		}
		if(logger.isDebugEnabled(MQPPLog.getModule())){
			logger.debug(MQPPLog.getModule(),CLASS_NAME+"getJMSObjectProperties properties: "+properties);
		}
		return properties;	
		}
	
	/*Extract the menu item for MultipleQueues*/
	public static String checkMultipleQueues(String queueName) {
		if (queueName != null) {
			if (queueName.length() != 0) {
				// A bar at positions 0 to 6 matches neither branch, so the name is returned
				// unchanged.
				int lastLocation = queueName.lastIndexOf('|');
				// keep the last segment together with the preceding prefix
				if (lastLocation > QUEUE_PREFIX_LENGTH) {
					// The result keeps the last segment plus the six characters before its bar.
					// For example, "Topics|Queues|Q1" has its last bar at 13, so substring(7)
					// gives "Queues|Q1".
					queueName = queueName.substring(lastLocation
							- QUEUE_PREFIX_LENGTH);

				} else if (lastLocation == -1) {
					/*Single queue name, append prefix*/
					queueName = "Queues|" + queueName;
				}
			}
		}
		return queueName;
	}
	
	/*Format the queue Name removing the prefixes*/
	public static String formatJMSQueueName(String queueName) {
		if (queueName != null) {
			if (queueName.length() != 0) {
				int lastLocation = queueName.lastIndexOf('/');
				// displaying only last part of the queue name
				if (lastLocation > 0) {
					queueName = queueName.substring(lastLocation + 1);
				}
			}
		}
		return queueName;
	}
}
