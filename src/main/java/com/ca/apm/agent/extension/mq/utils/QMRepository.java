package com.ca.apm.agent.extension.mq.utils;

import com.ca.apm.agent.extension.mq.constants.MQClassConstants;
import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.wily.introscope.agent.AgentNotAvailableException;
import com.wily.introscope.agent.IAgent;
import com.wily.util.adt.ConcurrentHighPerformanceLRUHashMap;
import com.wily.util.adt.ConcurrentMapFactory;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.heartbeat.IntervalHeartbeat;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Caches the Queue Manager details for the given Queue Manager VO
 */

public final class QMRepository implements MQClassConstants {

	/* Class name for use in log messages. */
	private static final String CLASS_NAME = "QMRepository.";
	
	/* Maximum number of queue manager entries held in the cache. */
	private static final int MAX_QUEUE_MANAGER_OBJECTS = 500;
	private static final String kCacheName = "IBMqmVoCache";
	
	/**
	 * Initialization-on-demand holder.
	 */
	private static class CacheHolder
	{
		/**
		 * Built on first access to CacheHolder. That first access happens when this class
		 * initializes qmVOsMap.
		 */
		static final ConcurrentHighPerformanceLRUHashMap<Object,QMVO> cache = createMap();

		private static ConcurrentHighPerformanceLRUHashMap<Object,QMVO> createMap() {
			try {
				final IAgent ia = MQPPLog.getAgent();
				final ConcurrentMapFactory cmf = (ConcurrentMapFactory) ia.IAgent_getConcurrentMapFactory();
				// A capped map holding at most MAX_QUEUE_MANAGER_OBJECTS (500) entries.
				final ConcurrentMapFactory.ConcurrentMapPolicy p = new ConcurrentMapFactory.ConcurrentMapPolicy(kCacheName,
						ConcurrentMapFactory.ConcurrentMapType.Capped, true, ConcurrentMapFactory.ThreadLocalOption.NoThreadLocal,
						16, MAX_QUEUE_MANAGER_OBJECTS, 0, 0.75f, 1000, 0);
				final IntervalHeartbeat ih = ia.IAgent_getCommonHeartbeat();
				cmf.addMapPolicy(kCacheName, p, ia.IAgent_getModuleFeedback(), ih);
				return cmf.getConcurrentCappedHashMap(kCacheName);
			} catch (AgentNotAvailableException e) {
				// If the agent is unavailable, the cache is null. getQMVO then throws a
				// NullPointerException for any non-null qmObj.
				return null;
			}
		}
	}

	/* Map of QMVOs for fast retrieval by qMgr. */
	private static ConcurrentHighPerformanceLRUHashMap<Object, QMVO> qmVOsMap = CacheHolder.cache;

	/* IModuleFeedbackChannel for on-screen logging. */
	private static IModuleFeedbackChannel logger = MQPPLog.getLogger();

	/**
	 * Returns the QMVO corresponding to the given qMgr object.
	 * @param qmObj
	 * @return QMVO
	 */
	public static QMVO getQMVO(final Object qmObj) {
		QMVO qmvo = null;

		// A null qmObj returns null and touches no cache.
		if (qmObj != null) {
			// Get the QMVO stored in the repository.
			qmvo = qmVOsMap.get(qmObj);
			// If no QMVO, make a new one.
			if (qmvo == null) {
				qmvo = createQMVO(qmObj);

				// Add QMVO to repository.
				if (qmvo != null) {
					// Prevent duplicates in the repository.
					QMVO qmvo1 = qmVOsMap.get(qmObj);
					if (qmvo1 == null) {
						qmVOsMap.put(qmObj, qmvo);
					} else {
						qmvo = qmvo1;
					}
				}
			}
		}
		return qmvo;
	}

	/**
	 * Instantiates a new QMVO, fills in all values, and returns it.
	 * @param qmgrObject
	 * @return QMVO
	 */
	private static QMVO createQMVO(final Object qmgrObject) {
		
		if (logger.isDebugEnabled(MQPPLog.getModule())) {
			logger.debug(MQPPLog.getModule(), CLASS_NAME + "createQMVO(qmgrObject) entry");
		}

		QMVO qmvo = new QMVO();
		String qmName = CAQueueManagerUtils.getQMName(qmgrObject);

		// A null or empty name leaves the QMVO name unset.
		if (qmName != null && qmName.length() != 0) {
			qmvo.setQMName(qmName);
		}
		
		//get raw host&port
		StringBuffer hostName = new StringBuffer();
		StringBuffer port = new StringBuffer();
		// The buffers stay empty if the property lookup throws.
		getHosNameAndPort(qmgrObject, hostName, port);
		
		//resolve host raw name by host name
		String reslovedHostName = resolveLocalHost(hostName.toString());
		qmvo.setHostName(reslovedHostName);
				
		//set Port if success
		try{
			// An empty or non-numeric port throws NumberFormatException; for example "" fails. The
			// error is logged and the port stays unset.
			qmvo.setPort(new Integer(port.toString()));
		}catch(Exception ex){
			logger.warn(MQPPLog.getModule(), "QMRepository:createQMVO unable to set port");
		}
			
		String channelName = getChannel(qmgrObject);

		if (channelName != null && channelName.length() != 0) {
			qmvo.setChannelName(channelName);
		}

		// -1 is stored when the CCSID is absent or unparsable.
		int ccsid = getCCSID(qmgrObject);
		qmvo.setCcsid(ccsid);

		return qmvo;
	}
	
	
	/**
	 * get original raw host name&port
	 * @param qmgrObj
	 * @param hostName to be store
	 * @param port to be store
	 */
	private static void getHosNameAndPort(Object qmgrObj, StringBuffer hostName, StringBuffer port) {
		try {
			
			// A null property value is appended as the text "null", which then passes through as
			// the host name.
			hostName.append(CAMQUtils.getPropertyMQQueueManager(qmgrObj, "hostname"));	
			port.append(CAMQUtils.getPropertyMQQueueManager(qmgrObj, "port"));
			
		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(), CLASS_NAME + "getHostName(Object) ", e);
		}
	}
	
	
	/**
	 * According to raw host name,resolve local host name
	 * @param hostName
	 */
	private static String resolveLocalHost(String hostName){
		
		String resloveHostName = null;
		
		// The trimmed value replaces hostName for the checks below.
		if ((hostName == null) || ((hostName = hostName.trim()).length() == 0)) {
			resloveHostName = "UnknownHost";
		}else if (hostName.equals("localhost") || hostName.equals("127.0.0.1")) { 
	    	//  get hostname in localhost|127.0.0.1 case
		    InetAddress addr = null;
			try {
				addr = InetAddress.getLocalHost();
				if(addr != null){
					resloveHostName = addr.getHostName().trim();
				}
			} catch (UnknownHostException e) {
				logger.error(MQPPLog.getModule(), "QMRepository:resolveLocalHost:Exception: "+e.getMessage());
				if (logger.isDebugEnabled(MQPPLog.getModule())){
					logger.debug(e);
				}
			}
		}else {
			resloveHostName = hostName.trim();
		}
		
	
		return resloveHostName;
	}

	/**
	 * Gets the queue manager channel name.
	 * @param qmgrObj
	 * @return the channel name
	 */
	private static String getChannel(final Object qmgrObj) {
		// Starts as "" on failure. A null returned by the lookup is passed through, and createQMVO
		// checks for both.
		String channel = "";
		
		try {
			channel = CAMQUtils.getPropertyMQQueueManager(qmgrObj, "channel");
		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(), CLASS_NAME + "getChannel(qmgrObj)", e);
		}
		
		return channel;
	}

	/**
	 * Gets the queue manager CCSID.
	 * @param qmgrObj
	 * @return the CCSID, or -1 if it is not available
	 */
	private static int getCCSID(final Object qmgrObj) {
		int ccsid = -1;
		
		try {
			String ccsidValue = CAMQUtils.getPropertyMQQueueManager(qmgrObj, "CCSID");
			if ((ccsidValue != null) && (ccsidValue.trim().length() != 0)) {
				// parseInt runs on the untrimmed value, so " 5" throws. The exception is logged
				// and -1 is kept.
				ccsid = Integer.parseInt(ccsidValue);
			}
		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(), CLASS_NAME + "getCCSID(qmgrObj)", e);
		}
		
		return ccsid;
	}

}
