/*
 * Base handler that returns placeholder names for host, queue manager, queue and destination type.
 * Subclasses override whichever lookups they can answer from their intercepted objects. Only
 * getHostName does real work here: it reads MQEnvironment's static hostname through reflective
 * handles held in MQClassLoaderUtil. While those handles are not loaded it returns the default.
 */
package com.ca.apm.agent.extension.mq.MonitoredClasses;

import com.ca.apm.agent.extension.mq.constants.MQClassConstants;
import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.ca.apm.agent.extension.mq.utils.MQClassLoaderUtil;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.util.feedback.IModuleFeedbackChannel;

import java.net.InetAddress;

public abstract class PlaceHolder implements MQClassConstants{
	public String defaultQMName = "UnknownQueueManager";
	public String defaultQueueName = "UnknownQueue";
	public String defaultHostName = "UnknownHost";
	public String defaultDestinationObjectType = "UnknownDestination";

    private static IModuleFeedbackChannel logger = MQPPLog.getLogger();
	

	/**
	 * Reads the static MQEnvironment hostname into a local value, so concurrent calls on this
	 * shared handler never see each other's intermediate values.
	 */
	public String getHostName(InvocationData invocationdata) {
		String hostName = defaultHostName;
		try {
			if (MQClassLoaderUtil.CLS_MQEnvironment != null) {
				// The field is static, so get takes null in place of an instance.
				hostName = (String) MQClassLoaderUtil.fMQEnvironment_hostname.get(null);

				if (logger.isDebugEnabled(MQPPLog.getModule()))  
					logger.debug(MQPPLog.getModule(),"PlaceHolder:gethostname:MQEnvironment hostname: " + hostName);
				
				// A blank or null hostname gives "UnknownHost".
				if (hostName != null && (hostName = hostName.trim()).length() != 0) {
					if (hostName.equals("localhost") || hostName.equals("127.0.0.1")) {
						
						if (logger.isDebugEnabled(MQPPLog.getModule())) 
							logger.debug(MQPPLog.getModule(),"PlaceHolder:getHostName:hostname LOCALHOST getting localhost name");
						
						InetAddress addr = InetAddress.getLocalHost();
						hostName = addr.getHostName().trim().toLowerCase();
						
					} else {
						// Lower-casing makes "MQHOST" and "mqhost" report as the same host.
						hostName = hostName.trim().toLowerCase();
					}
				} else {
					
					if (logger.isDebugEnabled(MQPPLog.getModule())) 
						logger.debug(MQPPLog.getModule(),"Object: " + invocationdata.getInvocationObject().getClass().getName() + " missing host information");
					
					hostName = "UnknownHost";
				}
			} else {
				
				// MQEnvironment was not resolved, so defaultHostName is returned.
				if (logger.isDebugEnabled(MQPPLog.getModule())) 
					logger.debug(MQPPLog.getModule(),"PlaceHolder:getHostName:Failed to load com.ibm.mq.MQEnvironment");
			}

		} catch (Exception e) {
			logger.error(MQPPLog.getModule(),"PlaceHolder:getHostName:Exception: " + e.getMessage());
			logger.debug(e);
		}
		
		// On an exception the value read so far, or the default, is returned.
		return hostName;
	}
	
	/**
	 * Subclasses that cannot read these values from their object inherit these fixed defaults.
	 */
	public String getQueueManagerName(InvocationData invocationdata){
		return defaultQMName;
		
	}
	
	public String getQueueName(InvocationData invocationdata){
		return defaultQueueName;
	}
	
	public String getDestinationType(InvocationData invocationdata){
		
		return defaultDestinationObjectType;
	}
}
