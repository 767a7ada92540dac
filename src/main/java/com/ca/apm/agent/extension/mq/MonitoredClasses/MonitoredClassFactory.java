/*
 * Maps fully qualified MQ and MQ JMS class names to handler objects that answer host, queue
 * manager, queue and destination type lookups for instances of those classes. The table is filled
 * once in the static initializer and afterwards only read through getInstance. One handler type
 * serves several related classes, each entry holding its own instance. loadMQClasses initializes
 * MQClassLoaderUtil once, from the class loader of the first invocation object it receives.
 */
package com.ca.apm.agent.extension.mq.MonitoredClasses;

import com.ca.apm.agent.extension.mq.constants.MQClassConstants;
import com.ca.apm.agent.extension.mq.jms.MonitoredClasses.CAMQJMSConnectionConsumer;
import com.ca.apm.agent.extension.mq.jms.MonitoredClasses.CAMQJMSFacadeMessageListener;
import com.ca.apm.agent.extension.mq.jms.MonitoredClasses.CAMQJMSQueueSession;
import com.ca.apm.agent.extension.mq.jms.MonitoredClasses.CAMQJMSWMQConsumerShadow;
import com.ca.apm.agent.extension.mq.utils.MQClassLoaderUtil;

import java.util.HashMap;
import java.util.Map;

public class MonitoredClassFactory implements MQClassConstants {
	/**
	 * Set to true by the first loadMQClasses call; nothing in this class resets it.
	 */
	public static boolean classesLoaded = false ;
	
	/**
	 * Keys are exact binary class names, so a subclass that is not listed gets no handler.
	 */
	private static Map<String, PlaceHolder> mqClassInstances = new HashMap<String, PlaceHolder>();

	static {
		mqClassInstances.put("com.ibm.mq.jms.MQQueueSession", new CAMQJMSQueueSession());
		mqClassInstances.put("com.ibm.mq.jms.MQXASession", new CAMQJMSQueueSession());
		mqClassInstances.put("com.ibm.mq.jms.MQXATopicSession", new CAMQJMSQueueSession());
        mqClassInstances.put("com.ibm.mq.jms.MQXAQueueSession", new CAMQJMSQueueSession());
        mqClassInstances.put("com.ibm.mq.jms.MQTopicSession", new CAMQJMSQueueSession());
        mqClassInstances.put("com.ibm.mq.jms.MQSession", new CAMQJMSQueueSession());

		mqClassInstances.put("com.ibm.msg.client.wmq.internal.WMQConsumerShadow",new CAMQJMSWMQConsumerShadow());
		mqClassInstances.put("com.ibm.msg.client.wmq.internal.WMQSyncConsumerShadow",new CAMQJMSWMQConsumerShadow());
		mqClassInstances.put("com.ibm.msg.client.wmq.internal.WMQAsyncConsumerShadow",new CAMQJMSWMQConsumerShadow());
		// The key uses the "$1" binary name of an anonymous inner class, which is what a getName
		// lookup yields.
		mqClassInstances.put("com.ibm.msg.client.wmq.internal.WMQSession$1",new CAMQJMSWMQConsumerShadow());
		mqClassInstances.put("com.ibm.mq.jms.MQConnectionConsumer", new CAMQJMSConnectionConsumer());
		
		mqClassInstances.put("com.ibm.mq.MQQueueManager", new CAMQQueueManager());
		mqClassInstances.put("com.ibm.mq.MQQueue", new CAMQQueue());
		// MQDestination itself maps to the queue handler, while MQTopic below maps to the topic
		// handler.
		mqClassInstances.put("com.ibm.mq.MQDestination", new CAMQQueue());
		mqClassInstances.put("com.ibm.mq.MQTopic", new CAMQTopic());
		mqClassInstances.put("com.ibm.mq.MQDistributionList", new CAMQDistributionList());
		mqClassInstances.put("com.ibm.mq.MQProcess", new CAMQProcess());
		mqClassInstances.put("com.ibm.mq.MQManagedConnectionJ11", new CAMQManagedConnectionJ11());
		mqClassInstances.put("com.ibm.mq.MQSESSIONClient", new CAMQSESSIONClient());
		mqClassInstances.put("com.ibm.mq.MQSESSION", new CAMQSESSION());
		
		mqClassInstances.put("com.ibm.mq.jms.MQMessageConsumer$FacadeMessageListener", new CAMQJMSFacadeMessageListener());
		mqClassInstances.put("com.ibm.mq.jms.MQSession$FacadeMessageListener", new CAMQJMSFacadeMessageListener());
	}

	/**
	 * Returns null for any name not in the table; there is no fallback to a superclass name.
	 */
	public PlaceHolder getInstance(String classTypeToCheck) {
	
		return mqClassInstances.get(classTypeToCheck);
	}

	public static void loadMQClasses(Object invocationObject) {
		
		if(!classesLoaded){
			// MQ classes are resolved through the loader of the intercepted object. Objects from
			// other loaders seen later do not trigger another initialization.
			ClassLoader classloader = invocationObject.getClass().getClassLoader();
			MQClassLoaderUtil.initialize(classloader);
			classesLoaded = true;
		}
		
	}

}
