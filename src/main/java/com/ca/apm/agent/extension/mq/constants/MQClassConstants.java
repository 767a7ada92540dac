/*
 * Holds string and int constants in one interface: fully qualified names of IBM MQ classic API
 * classes, JMS interfaces, com.ibm.mq.jms and com.ibm.msg.client implementation classes, then
 * brace-delimited placeholder tokens, fallback labels, map and property keys, metric name suffixes
 * and integer option values. Nothing here runs or holds state; any class that implements or
 * imports the interface reads the same values. The strings are plain text, so any lookup against
 * them is an exact, case-sensitive match.
 */
package com.ca.apm.agent.extension.mq.constants;

/**
 * Interface fields are implicitly public, static and final, and those set from literals are
 * compile-time constants that get inlined into every class that reads them, so changing a value
 * here takes effect only after the using classes are rebuilt.
 */
public interface MQClassConstants {
	
	//MQ Class names for instrumentation
	public static final String MQ_ENVIRONMENT_NAME = "com.ibm.mq.MQEnvironment";
	/**
	 * Dotted package-and-class strings in the form Class.forName and ClassLoader expect; a typo
	 * yields no match rather than an error at build time.
	 */
	public static final String MQ_MSG2_NAME = "com.ibm.mq.MQMsg2";
	public static final String MQ_MD_NAME = "com.ibm.mq.MQMD";
	public static final String MQ_MESSAGE_NAME = "com.ibm.mq.MQMessage";
	public static final String MQ_MANAGED_OBJECT_NAME = "com.ibm.mq.MQManagedObject";
	public static final String MQ_QUEUE_NAME = "com.ibm.mq.MQQueue";
	public static final String MQ_TOPIC_NAME = "com.ibm.mq.MQTopic";
	public static final String MQ_PROCESS_NAME = "com.ibm.mq.MQProcess";
	public static final String MQ_DESTINATION_NAME = "com.ibm.mq.MQDestination";
	public static final String MQ_QUEUE_MANAGER_NAME = "com.ibm.mq.MQQueueManager";
	public static final String MQ_DISTRIBUTION_LIST_NAME = "com.ibm.mq.MQDistributionList";
	public static final String MQ_DISTRIBUTION_LIST_ITEM_NAME = "com.ibm.mq.MQDistributionListItem";
	public static final String MQ_MESSAGE_TRACKER_NAME = "com.ibm.mq.MQMessageTracker";
	public static final String MQ_GET_MESSAGE_OPTIONS_NAME = "com.ibm.mq.MQGetMessageOptions";
	public static final String MQ_PUT_MESSAGE_OPTIONS_NAME = "com.ibm.mq.MQPutMessageOptions";
	public static final String MQ_EXCEPTION_NAME = "com.ibm.mq.MQException";
	
	
	/**
	 * The uppercase MQSESSION text is kept exactly, since a name comparison against these strings
	 * is case-sensitive.
	 */
	public static final String MQ_SESSION_NAME =  "com.ibm.mq.MQSESSION";
	public static final String MQ_SESSION_CLIENT_NAME = "com.ibm.mq.MQSESSIONClient";
	public static final String MQ_INTERNAL_COMMUNICATIONS_NAME = "com.ibm.mq.MQInternalCommunications";
	
	// Managed connection classes
	public static final String MQ_MANAGEDCONNECTION_J11_NAME = "com.ibm.mq.MQManagedConnectionJ11";
	/**
	 * Differs from the value on the next line only by the J11 suffix, so a prefix test with
	 * startsWith on the shorter name would match both.
	 */
	public static final String MQ_Client_MANAGED_CONNECTION_FACTORY_J11_NAME="com.ibm.mq.MQClientManagedConnectionFactoryJ11";
	public static final String MQ_CLIENT_MANAGED_CONNECTION_FACTORY_NAME = "com.ibm.mq.MQClientManagedConnectionFactory";
	
	/**
	 * Two classes named Pint in different packages; they are distinct strings and are not
	 * interchangeable.
	 */
	public static final String HANDLES_PINT_NAME = "com.ibm.mq.jmqi.handles.Pint";
	
	public static final String PINT_NAME = "com.ibm.mq.Pint";

	// JMS classes
	
	public static final String MESSAGE_NAME = "javax.jms.Message";
	/**
	 * Standard javax.jms interface names, unlike the IBM implementation classes that follow.
	 */
	public static final String DESTINATION_NAME = "javax.jms.Destination";
	
	public static final String JMS_MESSAGE_NAME = "com.ibm.jms.JMSMessage";
	public static final String JMS_MQSESSION_NAME = "com.ibm.mq.jms.MQSession";
	public static final String JMS_MQDESTINATION_NAME = "com.ibm.mq.jms.MQDestination";
	public static final String JMS_MQQUEUE_NAME = "com.ibm.mq.jms.MQQueue";
	public static final String JMS_MQTEMPORARAY_QUEUE_NAME = "com.ibm.mq.jms.MQTemporaryQueue";
	public static final String JMS_MQ_QUEUE_SENDER_NAME = "com.ibm.mq.jms.MQQueueSender";
	public static final String JMS_MQ_MESSAGE_PRODUCER_NAME = "com.ibm.mq.jms.MQMessageProducer";
	public static final String JMS_MQ_QUEUE_RECEIVER_NAME = "com.ibm.mq.jms.MQQueueReceiver";
	public static final String JMS_MQ_MESSAGE_CONSUMER_NAME = "com.ibm.mq.jms.MQMessageConsumer";
	/**
	 * The dollar sign is the binary form of a nested class name, the form Class.getName returns
	 * and Class.forName accepts, not the dotted source form.
	 */
	public static final String JMS_MQMESSAGE_CONSUMER$FACADE_LISTENER_NAME = "com.ibm.mq.jms.MQMessageConsumer$FacadeMessageListener";
	public static final String JMS_MQTOPIC_SESSION_NAME = "com.ibm.mq.jms.MQTopicSession";
	public static final String JMS_MQXA_TOPICSESSION_NAME = "com.ibm.mq.jms.MQXATopicSession";
	public static final String JMS_MQSESSION$FACADE_LISTENER_NAME = "com.ibm.mq.jms.MQSession$FacadeMessageListener";
	public static final String JMS_MQ_QUEUE_AGENT_THREAD_NAME = "com.ibm.mq.jms.MQQueueAgentThread";
	/**
	 * The digit is part of the class name text and must stay in place for the name to match.
	 */
	public static final String JMS_MQ_QUEUE_AGENT_THREAD_IMPL_NAME = "com.ibm.mq.jms.MQQueueAgentThread1Impl";
	public static final String JMS_MQ_TOPIC_NAME = "com.ibm.mq.jms.MQTopic";
	public static final String JMS_MQ_TEMPORARY_TOPIC_NAME = "com.ibm.mq.jms.MQTemporaryTopic";
	public static final String JMS_MQ_MESSAGE_REFERENCE_NAME = "com.ibm.mq.jms.MQMessageReference";
	public static final String JMS_MQ_CONNECTION_NAME = "com.ibm.mq.jms.MQConnection";
	public static final String JMS_MQ_CONNECTION_FACTORY_NAME = "com.ibm.mq.jms.MQConnectionFactory";
	
	public static final String JMS_MQXA_SESSION_NAME = "com.ibm.mq.jms.MQXASession";
	public static final String JMS_MQ_QUEUE_SESSION_NAME = "com.ibm.mq.jms.MQQueueSession";
	public static final String JMS_MQXA_QUEUE_SESSION_NAME = "com.ibm.mq.jms.MQXAQueueSession";
	public static final String JMS_MQ_TOPIC_PUBLISHER_NAME = "com.ibm.mq.jms.MQTopicPublisher";
	public static final String JMS_MQ_TOPIC_SUBSCRIBER_NAME = "com.ibm.mq.jms.MQTopicSubscriber";
	public static final String JMS_MQ_QUEUE_CONNECTION_NAME = "com.ibm.mq.jms.MQQueueConnection";
	public static final String JMS_MQ_TOPIC_CONNECTION_NAME = "com.ibm.mq.jms.MQTopicConnection";
	public static final String JMS_MQXA_CONNECTION_NAME = "com.ibm.mq.jms.MQXAConnection";
	public static final String JMS_MQXA_QUEUE_CONNECTION_NAME = "com.ibm.mq.jms.MQXAQueueConnection";
	public static final String JMS_MQXA_TOPIC_CONNECTION_NAME = "com.ibm.mq.jms.MQXATopicConnection";
	
	// RRS based connection classes
	public static final String JMS_MQ_RRS_CONNECTION_NAME = "com.ibm.mq.jms.MQRRSConnection";
	public static final String JMS_MQRRS_QUEUE_CONNECTION_NAME = "com.ibm.mq.jms.MQRRSQueueConnection";
	public static final String JMS_MQRRS_TOPIC_CONNECTION_NAME = "com.ibm.mq.jms.MQRRSTopicConnection";
	
	
	// Unified connection factory classes
	
	public static final String JMS_MQRRS_CONNECTION_FACTORY_NAME = "com.ibm.mq.jms.MQRRSConnectionFactory";
	public static final String JMS_MQRRS_QUEUE_CONNECTION_FACTORY_NAME = "com.ibm.mq.jms.MQRRSQueueConnectionFactory";
	public static final String JMS_MQRRS_TOPIC_CONNECTION_FACTORY_NAME = "com.ibm.mq.jms.MQRRSTopicConnectionFactory";
	public static final String JMS_MQ_QUEUE_CONNECTION_FACTORY_NAME = "com.ibm.mq.jms.MQQueueConnectionFactory";
	public static final String JMS_MQ_TOPIC_CONNECTION_FACTORY_NAME = "com.ibm.mq.jms.MQTopicConnectionFactory";
	public static final String JMS_MQXA_QUEUE_CONNECTION_FACTORY_NAME = "com.ibm.mq.jms.MQXAQueueConnectionFactory";
	public static final String JMS_MQXA_CONNECTION_FACTORY_NAME = "com.ibm.mq.jms.MQXAConnectionFactory";
	public static final String JMS_MQXA_TOPIC_CONNECTION_FACTORY_NAME = "com.ibm.mq.jms.MQXATopicConnectionFactory";
	
	
	// Client based classes -- Start
	public static final String JMS_CLIENT_MESSAGE_PRODUCER_NAME = "com.ibm.msg.client.jms.JmsMessageProducer";
	public static final String JMS_CLIENT_QUEUE_RECEIVER_NAME = "com.ibm.msg.client.jms.JmsQueueReceiver";
	

	
	// Base internal implementation classes
	public static final String JMS_INTERNAL_QUEUE_SENDER_IMPL_NAME = "com.ibm.msg.client.jms.internal.JmsQueueSenderImpl";
	public static final String JMS_INTERNAL_QUEUE_RECEIVER_IMPL_NAME = "com.ibm.msg.client.jms.internal.JmsQueueReceiverImpl";
	public static final String JMS_INTERNAL_TOPIC_PUBLISHER_IMPL_NAME = "com.ibm.msg.client.jms.internal.JmsTopicPublisherImpl";
	public static final String JMS_INTERNAL_TOPIC_SUBSCRIBER_IMPL_NAME = "com.ibm.msg.client.jms.internal.JmsTopicSubscriberImpl";
	public static final String JMS_INTERNAL_TEMPORARY_IMPL_NAME = "com.ibm.msg.client.jms.internal.JmsTemporaryQueueImpl";
	
	
	/**
	 * These two sit in the admin package, while the message and session names below sit in the
	 * internal package.
	 */
	public static final String JMS_DESTINATION_IMPL_NAME = "com.ibm.msg.client.jms.admin.JmsDestinationImpl";
	public static final String JMS_DESTINATION_JNDI_IMPL_NAME = "com.ibm.msg.client.jms.admin.JmsJndiDestinationImpl";
	public static final String JMS_INTERNAL_MESSAGE_IMPL_NAME = "com.ibm.msg.client.jms.internal.JmsMessageImpl";
	public static final String JMS_INTERNAL_TEXT_MESSAGE_IMPL_NAME = "com.ibm.msg.client.jms.internal.JmsTextMessageImpl";
	public static final String JMS_INTERNAL_PROPERTY_CONTEXT_IMPL_NAME = "com.ibm.msg.client.jms.internal.JmsPropertyContextImpl";
	
	public static final String JMS_INTERNAL_SESSION_IMPL_NAME = "com.ibm.msg.client.jms.internal.JmsSessionImpl";
	public static final String JMS_INTERNAL_MESSAGE_PRODUCER_IMPL_NAME = "com.ibm.msg.client.jms.internal.JmsMessageProducerImpl";
	public static final String JMS_INTERNAL_MESSAGE_CONSUMER_IMPL_NAME = "com.ibm.msg.client.jms.internal.JmsMessageConsumerImpl";
	
	
	public static final String JMS_INTERNAL_QUEUE_SESSION_IMPL_NAME = "com.ibm.msg.client.jms.internal.JmsQueueSessionImpl";
	public static final String JMS_INTERNAL_TOPIC_SESSION_IMPL_NAME = "com.ibm.msg.client.jms.internal.JmsTopicSessionImpl";
	public static final String JMS_INTERNAL_XA_SESSION_IMPL_NAME = "com.ibm.msg.client.jms.internal.JmsXASessionImpl";
	public static final String JMS_INTERNAL_XA_QUEUE_SESSION_IMPL_NAME = "com.ibm.msg.client.jms.internal.JmsXAQueueSessionImpl";
	public static final String JMS_INTERNAL_XA_TOPIC_SESSION_IMPL_NAME = "com.ibm.msg.client.jms.internal.JmsXATopicSessionImpl";
	
	public static final String JMS_INTERNAL_CONNECTION_CONSUMER_IMPL_NAME = "com.ibm.msg.client.jms.internal.JmsConnectionConsumerImpl";
	/**
	 * Lives in com.ibm.mq.jms although it is listed beside the internal connection consumer class.
	 */
	public static final String JMS_MQ_CONNECTION_CONSUMER_NAME = "com.ibm.mq.jms.MQConnectionConsumer";
	
	/**
	 * Lacks the _NAME suffix its neighbours carry; refer to it by this exact identifier.
	 */
	public static final String JMS_INTERNAL_TEMPORARY_TOPIC_IMPL = "com.ibm.msg.client.jms.internal.JmsTemporaryTopicImpl";
	
	
	// Client based classes -- End
	public static final String WMQ_INTERNAL_CONSUMER_SHADOW_NAME = "com.ibm.msg.client.wmq.internal.WMQConsumerShadow";
	public static final String WMQ_INTERNAL_SYNC_CONSUMER_SHADOW_NAME = "com.ibm.msg.client.wmq.internal.WMQSyncConsumerShadow";
	public static final String WMQ_INTERNAL_ASYNC_CONSUMER_SHADOW_NAME = "com.ibm.msg.client.wmq.internal.WMQAsyncConsumerShadow";
	/**
	 * The $1 suffix is the binary name of an anonymous class nested in WMQSession.
	 */
	public static final String WMQ_INTERNAL_SESSION$1_NAME = "com.ibm.msg.client.wmq.internal.WMQSession$1";
	public static final String WMQ_INTERNAL_DESTINATION_NAME = "com.ibm.msg.client.wmq.common.internal.WMQDestination";
	public static final String WMQ_INTERNAL_SESSION_NAME = "com.ibm.msg.client.wmq.internal.WMQSession";
	public static final String WMQ_INTERNAL_XA_SESSION_NAME = "com.ibm.msg.client.wmq.internal.WMQXASession";
	
	//SOAP 
	
	public static final String SOAP_JMS_RFH2_MESSAGE_NAME = "com.ibm.mq.soap.transport.jms.RFH2Message";
	
	//MDB
	
	public static final String MDB_WRAPPER_CLASS_NAME = "com.ibm.mq.connector.inbound.MessageEndpointWrapper";

	// Metrics naming convention
	
	public static final String QUEUEMANAGER_PLACEHOLDER = "{queuemanager}";
	/**
	 * Brace-wrapped tokens for text substitution; for example, String.replace("{queue}", "ORDERS")
	 * turns "Q/{queue}" into "Q/ORDERS".
	 */
	public static final String QUEUE_PLACEHOLDER = "{queue}";
	public static final String HOSTNAME_PLACEHOLDER = "{hostname}";
	public static final String MODULE_NAME = "ibm-mq";
	/**
	 * Fallback labels for a value that could not be found, distinct from the placeholder tokens
	 * above, so a label cannot be mistaken for an unreplaced token.
	 */
	public static final String QM_UNKNOWN = "UnknownQueueManager";
	public static final String QUEUE_UNKNOWN = "UnknownQueue";
	public static final String HOST_UNKNOWN = "UnknownHost";
	public static final String CLASS_UNKNOWN = "UnknownObject";
	
	/**
	 * 32 is binary 100000, a single bit; 96 on the next line is 32 plus 64, so it carries that
	 * same bit plus one more.
	 */
	public static final int QUEUE_INQUIRE = 32;
	
	public static final int QUEUE_INQUIRE_SET = 96;
	/**
	 * Two selector values one apart, 2015 and 2016; MQ_NAME_LENGTH between them is a count of 48,
	 * not a selector.
	 */
	public static final int Q_MGR_NAME = 2015;
	public static final int MQ_NAME_LENGTH = 48;
	public static final int Q_NAME = 2016;
	
	public static final int MQIA_DEFINITION_TYPE = 7;
	public static final int MQIA_Q_TYPE = 20;
	/**
	 * 33554432 equals 2 to the power 25, a single bit, so it can be OR-ed into an int options
	 * field without disturbing lower bits.
	 */
	public static final int MQGMO_PROPERTIES_FORCE_MQRFH2 = 33554432;

	/**
	 * Plain string keys for port, host and channel; these are lookup keys, not values.
	 */
	public static final String Q_MGR_PORT = "port";
	public static final String Q_MGR_HOSTNAME = "hostname";
	public static final String Q_MGR_CHANNEL = "channel";
	
	/**
	 * Three distinct ints, 1, 2 and 3, compared with == rather than as bit flags.
	 */
	public static final int QUEUE_PERMANENT_DYNAMIC = 2;
	public static final int QUEUE_TEMPORARY_DYNAMIC = 3;
	public static final int QUEUE_TYPE_LOCAL = 1;
	/**
	 * Differs in letter case from CLASS_UNKNOWN ("Unknownobject" against "UnknownObject"), so
	 * String.equals treats the two as different.
	 */
	public static final String CLASSNAME = "Unknownobject";
	/**
	 * Lowercase markers for the two sides of a call, entry and exit.
	 */
	public static final String ENTRY = "entry";
	public static final String EXIT = "exit";
	public static final String LOCALHOST = "localhost";
	/**
	 * A one-character String, so it matches with equals against text such as "0", not against the
	 * int zero.
	 */
	public static final String BINDINGS_MODE = "0";
	/**
	 * The value is a dotted property key rather than a pattern itself; the regular expression
	 * comes from whatever that property holds.
	 */
	public static final String REMOTE_DYNAMIC_QUEUE_REGEX = "introscope.agent.mq.dynamicqueues.regex";
	
	/**
	 * Capitalised group labels for the two destination kinds.
	 */
	public static final String QUEUES = "Queues";
	public static final String TOPICS = "Topics";

	public static final String JMS_UNKNOWN = "Unknown";
	
	/**
	 * Each prefix already ends in the separator, so "queue/" plus "ORDERS" gives "queue/ORDERS"
	 * with no extra slash.
	 */
	public static final String QUEUE_DESTINATION = "queue/";
	public static final String TOPIC_DESTINATION = "topic/";
	
	/**
	 * Dotted keys for storing and reading destination values.
	 */
	public static final String JMS_QUEUE_KEY = "Jms.Queue.Key";
	public static final String JMS_TOPIC_KEY = "Jms.Topic.Key";
	public static final String JMS_DEST_KEY = "Jms.Destination.Key";
	/**
	 * Holds the same text as QUEUEMANAGER_PLACEHOLDER, so a substitution for one also replaces the
	 * other.
	 */
	public static final String JMS_QUEUE_MANAGER = "{queuemanager}";
	public static final String JMS_DESTINATION_TYPE = "jms.destination.type";
	
	/**
	 * Same "/" as JMS_DESTINATION_NAME_SEPERATOR further down; a change to one leaves the other as
	 * it is.
	 */
	public static final String MQ_DESTINATION_NAME_SEPERATOR = "/";
	
	/**
	 * Substitution tokens for destination kind and name, in the same brace form as the queue
	 * manager and queue tokens.
	 */
	public static final String DESTINATION_TYPE_PLACEHOLDER = "{destinationtype}";
	public static final String DESTINATION_NAME_PLACEHOLDER = "{destinationname}";
	
	public static final String DESTINATION_TYPE_UNKNOWN = "UnknownDestinationType";
	public static final String DESTINATION_UNKNOWN = "UnknownDestination";
	
	/**
	 * The literal spelling is used exactly as written wherever this text is matched or shown.
	 */
	public static final String MQ_DISTRIBUTION_LIST_QUEUE_NAMES = "DistributonList";
	
	/**
	 * Both suffixes begin with a colon, so appending one to a path like "Queues/ORDERS" gives
	 * "Queues/ORDERS:Messages Received Per Interval".
	 */
	public static final String MQ_MESSAGE_PROCESSING_TIME_NAME = ":Estimated Message Processing Time (ms)";
	public static final String MQ_MESSAGE_PERINTERVAL_NAME = ":Messages Received Per Interval";
	/**
	 * Dotted key in the same style as the jms.destination.type key above.
	 */
	public static final String MQ_CACHE_KEY = "jms.transactioncache.key";
	
	/**
	 * Short display labels, separate from the ATTR_ keys that follow.
	 */
	public static final String MQ_QUEUE_MANAGER = "QueueManager";
	public static final String MQ_QUEUE_HOST_NAME = "Hostname";
	
	/**
	 * These keys contain spaces and the ATTR_ prefix, so a lookup must use the full text, spaces
	 * included.
	 */
	public static final String MQ_QUEUE_MANAGER_PARAM_KEY = "ATTR_QueueManager Name";
	public static final String MQ_QUEUE_MANAGER_HOSTNAME_PARAM_KEY = "ATTR_QueueManager Hostname";
	public static final String MQ_DIST_LIST_PARAM_KEY = "ATTR_DistributionList_Queues";
	public static final String MQ_QUEUE_NAME_PARAM_KEY = "ATTR_Queue Name";
	public static final String MQ_TOPIC_NAME_PARAM_KEY = "ATTR_Topic Name";
		
	/**
	 * Mixed-case key text, matched exactly.
	 */
	public static final String JMS_WRITE_ENABLED = "mdWriteEnabled";
	public static final String JMS_DESTINATION_NAME_SEPERATOR = "/";
	/**
	 * Ends in a colon, unlike QUEUE_DESTINATION, which ends in a slash; the two prefixes produce
	 * different strings for the same queue name.
	 */
	public static final String JMS_QUEUE_NAME_STRING = "queue:";
	
}
