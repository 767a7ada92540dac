/*
 * Resolves IBM MQ queue manager names and creates MQQueueManager objects by reflection, loading
 * the class through the class loader of the MQ object passed in. Names are cached in a static map
 * keyed "host|port". A failed connection stores a timestamped marker so that host is not retried
 * for fifteen minutes. Both public entry points first call refreshCache, which clears the name
 * map, the queue repository map and tracer objects once a day. Queue managers opened only to read
 * a name are disconnected at once, while getQueueManagerObject returns its object without
 * disconnecting it.
 */
package com.ca.apm.agent.extension.mq.utils;

import com.ca.apm.agent.extension.mq.constants.MQClassConstants;
import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.ca.apm.agent.extension.mq.tracer.MQTransactionTracerUtil;
import com.ca.apm.agent.extension.mq.tracer.TraceProperties;
import com.wily.introscope.agent.util.ReflectionUtils;
import com.wily.util.feedback.IModuleFeedbackChannel;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CAQueueManagerUtils implements MQClassConstants 
{

	private static final String CLASS_NAME = "CAQueueManagerUtils.";
	
	/**
	 * Taken from the first MQ object seen and then reused, together with the class and
	 * constructors loaded through it.
	 */
	private static ClassLoader classLoader = null;
	
	private static Class<?> cls_MQQueueManager = null;

	private static Constructor<?> constructor_MQQueueManager = null;
	
	/**
	 * Single-String constructor used for binding mode; the two-argument constructor above serves
	 * client mode and name lookup.
	 */
	private static Constructor<?> constructor_BindingMQQueueManager = null;
	
	/**
	 * Looked up on the class of the first object passed to disconnectQueueManager and reused for
	 * every later object.
	 */
	private static Method mMQQueueManager_disconnect = null;
	
	private static IModuleFeedbackChannel logger = MQPPLog.getLogger();	
		
	/**
	 * Maps "host|port", such as "mqhost|1414", either to a queue manager name or to
	 * QM_UNAVAILABLE_INDICATOR followed by the failure time in milliseconds.
	 */
	private static ConcurrentHashMap<String,String> queueManagerNamesMap =  new ConcurrentHashMap<String, String>();
	
	private static String QM_UNAVAILABLE_INDICATOR = "CA_WILY_QM:";
	
	/**
	 * 15*60*1000 = 900000 ms, the back-off before an unavailable host is tried again.
	 */
	private static final long QM_UNAVAILABLE_CLEANUP_INTERVAL = 15*60*1000;		
	
	/**
	 * 24*60*60*1000 = 86400000 ms, one day between full cache clears.
	 */
	private static final long CLEANUP_INTERVAL = 24*60*60*1000;		
	
	private static long cleanUpTimeStamp = System.currentTimeMillis();
	
	/**
	 * Get the Queue Manager detail from MQ Managed Connection for JMS 1.1 and above
	 * 
	 * This method creates a MQQueueManager class instance using the properties 
	 * defined for the MQManagedConnection class object.
	 * 
	 * @param mqManagedConnectionObject the MQManagedConnection instance
	 * @return Queue Manager name
	 */
	public static String getQueueManagerDetailFromMQManConnJ11(Object mqManagedConnectionObject) throws Exception
	{
		String qmName = "";
		Hashtable<Object, Object> props = new Hashtable<Object, Object>();	
		Class<? extends Object> mqManagedConnectionClass = mqManagedConnectionObject.getClass();
		Object mqQueueManagerObject = null;
		// Runs before the cache is read, so a daily clear takes effect before this lookup.
		refreshCache();
		// The constructor is checked as well as the loader, because getQueueManagerObject can set
		// the loader without loading this constructor.
		if(classLoader == null || constructor_MQQueueManager==null)
		{
			classLoader = mqManagedConnectionClass.getClassLoader();
			cls_MQQueueManager = Class.forName("com.ibm.mq.MQQueueManager", false, classLoader);
			constructor_MQQueueManager=cls_MQQueueManager.getConstructor(new Class[]{String.class, Hashtable.class});
		}
		// Reads the connection's "properties" field reflectively; if it is null, the method
		// returns "".
		props = (Hashtable<Object, Object>) ReflectionUtils.getFieldValueOfObject(mqManagedConnectionClass, mqManagedConnectionObject, "properties");
		if(props!=null){
			String hostname = props.get("hostname") != null ? String.valueOf(props.get("hostname")) : null;
			String port = String.valueOf(props.get("port"));

			// A bindings transport with no host still gets a key, e.g. "localhost|1414".
			if((hostname==null || hostname.trim().length()==0) && "MQSeries Bindings".equals(props.get("transport"))){
				hostname="localhost";
			}
			if(hostname!=null && hostname.trim().length()!=0 && port!=null && port.trim().length()!=0)
			{
				String hostPortKey = new StringBuilder(hostname).append("|").append(port).toString();
				qmName = queueManagerNamesMap.get(hostPortKey);
				if(logger.isDebugEnabled(MQPPLog.getModule())){
					logger.debug(MQPPLog.getModule(), CLASS_NAME + "getQueueManagerDetailFromMQManConnJ11(mqManagedConnectionObject) "+"Queue Manager Name from Cache: "+qmName+" for "+hostPortKey);
				}
				// Connects only when no real name is cached and the map is still below its size
				// limit.
				if((qmName == null || qmName.trim().length()==0 || qmName.startsWith(QM_UNAVAILABLE_INDICATOR)) && queueManagerNamesMap.size()<TraceProperties.queueManagerNamesMapSize) {
					Object[] arg = new Object[2];
					// An empty queue manager name with a properties table makes the constructor
					// use the connection details in the table.
					arg[0] = new String("");
					arg[1] = props;
					try{
						if(qmName!= null && qmName.startsWith(QM_UNAVAILABLE_INDICATOR))
						{
							// retry an unreachable queue manager only after the back-off interval has passed
							long lastTimeStampCheck = Long.parseLong(qmName.substring(QM_UNAVAILABLE_INDICATOR.length()));
							// Example: a marker written at time t and checked at t+600000 gives
							// 600000 < 900000, so no connection is made. At t+960000 the host is
							// tried again.
							if((System.currentTimeMillis()-lastTimeStampCheck)>QM_UNAVAILABLE_CLEANUP_INTERVAL)
							{
								mqQueueManagerObject = (Object) constructor_MQQueueManager.newInstance(arg);
							} else {
								// Inside the back-off window the caller gets "" and the marker
								// stays in place.
								qmName = "";
							}
						} else {
							mqQueueManagerObject = (Object) constructor_MQQueueManager.newInstance(arg);
						}						
					} catch(Exception e){
						logger.warn(MQPPLog.getModule(),CLASS_NAME + "getQueueManagerDetailFromMQManConnJ11(mqManagedConnectionObject) "+"Could not connect to queue manager at "+ hostPortKey);
						
						// The failure time replaces any earlier marker, which restarts the
						// back-off, and the exception is rethrown to the caller.
						queueManagerNamesMap.put(hostPortKey, new StringBuilder(QM_UNAVAILABLE_INDICATOR).append(System.currentTimeMillis()).toString());
						disconnectQueueManager(mqQueueManagerObject);
						throw e;
					 }
					if(mqQueueManagerObject!=null)
					{
						try{
							// getQMName may answer from the cache under the object's own host and
							// port. Otherwise it asks the connected queue manager.
							qmName = getQMName(mqQueueManagerObject);	
							queueManagerNamesMap.put(hostPortKey, qmName);
						} finally {
							// The finally disconnects whether or not reading and caching the name
							// succeeds.
							disconnectQueueManager(mqQueueManagerObject);	
							mqQueueManagerObject=null;
						}
					}
				} else {
					// A full map (size at or over the limit) without a real name for this
					// host|port gives "Default"; a cached real name is returned unchanged.
					if(queueManagerNamesMap.size()>=TraceProperties.queueManagerNamesMapSize && (qmName == null || qmName.trim().length()==0 || qmName.startsWith(QM_UNAVAILABLE_INDICATOR))){
						logger.warn("QM name will not be retrieved by connecting to MQ server as queueManagerNamesMap size reached max count.Please increase the size by setting introscope.agent.mq.queuemanager.map.size property");
						qmName="Default";
					}
				}
			}
			if(logger.isDebugEnabled(MQPPLog.getModule())){
				logger.debug(MQPPLog.getModule(), CLASS_NAME + "getQueueManagerDetailFromMQManConnJ11(mqManagedConnectionObject) "+"Queue Manager Name: "+qmName);
			}	
		}	
		return qmName;
	}

	/**
	 * Get queueManagerName from mqQueueManagerObject 
	 * @param mqQueueManagerObject the MQQueueManager instance
	 * @return qmName - Queue Manager Name
	 */
	public static String getQMName(Object mqQueueManagerObject)
	{
		// Stays "" if any step throws, because the exception is logged and not rethrown.
		String qmName = "";
		try{
			String hostPortKey=null;
			String hostName = CAMQUtils.getPropertyMQQueueManager(mqQueueManagerObject,"hostname");
			String port = CAMQUtils.getPropertyMQQueueManager(mqQueueManagerObject,"port");
			// The key needs both values; either one null means the cache is skipped.
			if(hostName!=null && port!=null){
				hostPortKey= new StringBuilder(hostName).append("|").append(port).toString();
			}
			// With a null hostname or port, hostPortKey stays null and the cache is not read. An
			// unavailable marker is no name, so the connected queue manager is asked instead.
			String cachedName = hostPortKey != null ? queueManagerNamesMap.get(hostPortKey) : null;
			if(cachedName != null && !cachedName.startsWith(QM_UNAVAILABLE_INDICATOR)){
				qmName=cachedName;
			}else if (mqQueueManagerObject != null) {
				// queue manager name attribute selector and its length
				Object[] arglist = new Object[2];
				// Attribute selector and its length, both taken from MQClassConstants.
				arglist[0] = new Integer(Q_MGR_NAME);
				arglist[1] = new Integer(MQ_NAME_LENGTH);
				qmName = (String) ReflectionUtils.invokeMethodOnObject(
						mqQueueManagerObject, "getAttributeString",
						new Class[] { int.class, int.class }, arglist);
				// Trimmed because MQ returns the name padded to the requested fixed length.
				qmName = (qmName != null ? qmName.trim() : qmName);
			}
		}catch(Exception e){
			logger.warn(MQPPLog.getModule(), CLASS_NAME + "getQMName(mqQueueManagerObject) ",e);
		}	
		if(logger.isDebugEnabled(MQPPLog.getModule())){
			logger.debug(MQPPLog.getModule(), CLASS_NAME + "getQMName(mqQueueManagerObject) "+"Queue Manager Name: "+qmName);
		}
		return qmName;
	}
	
	/**
	 * Get MQQueueManager object for MQ discovery
	 * 
	 * This returns the MQQueueManager class object, created in binding or client mode
	 * from the given connection properties.
	 * @param mqjmsobject object whose class loader is used to load MQQueueManager
	 * @param props connection properties
	 * @param queueName queue name
	 * @return the MQQueueManager object, or null if it could not be created
	 */
	public static Object getQueueManagerObject(Object mqjmsobject, Map<Object,Object> props, String queueName) {		
		Object qmgrObj = null;
		refreshCache();		
		// With a null object or null properties, nothing is created and null is returned.
		if(mqjmsobject != null && props != null){
			try{
				if (classLoader == null) {
					classLoader = mqjmsobject.getClass().getClassLoader();
					cls_MQQueueManager = Class.forName("com.ibm.mq.MQQueueManager", false, classLoader);
				}
				// TRANSPORT_MODE decides the constructor: binding mode uses only
				// QUEUEMANAGER_NAME, and any other value uses the client constructor with the full
				// properties.
				String connectionMode = (String)props.get("TRANSPORT_MODE");
				if(CAMQUtils.MQCONN_BINDING_MODE.equals(connectionMode)){
					if(constructor_BindingMQQueueManager==null){
						constructor_BindingMQQueueManager=cls_MQQueueManager.getConstructor(new Class[]{String.class});
					}
					String qmName = (String)props.get("QUEUEMANAGER_NAME");
					// The size of QueueRepository.queueVOsMap caps new connections; at or above
					// TraceProperties.queueManagerMaxConnectionsForCrossProcess, null is returned
					// and an info line is logged.
					if(QueueRepository.queueVOsMap.size()<TraceProperties.queueManagerMaxConnectionsForCrossProcess){
						Object[] arg = new Object[1];
						arg[0] = new String(qmName);
						qmgrObj = (Object) constructor_BindingMQQueueManager.newInstance(arg);			
					}		
					else
					{
						logger.info(MQPPLog.getModule(),CLASS_NAME+"getQueueManagerObject(mqjmsobject,props) " + "queueVOsMap reached max count of 500."
								+ "MQ extension will not be generating transaction trace for put operation even though CPT is true"
								+ "Set introscope.agent.mq.queuemanager.connection.count to increase the map size");	
					}
				}
				else{			
					if(constructor_MQQueueManager==null){
						constructor_MQQueueManager=cls_MQQueueManager.getConstructor(new Class[]{String.class, Hashtable.class});
					}
					Hashtable<Object, Object> properties = new Hashtable<Object, Object>();
					// Copied into a Hashtable because the constructor was looked up with a
					// Hashtable parameter.
					properties.putAll(props);
					if(QueueRepository.queueVOsMap.size()<TraceProperties.queueManagerMaxConnectionsForCrossProcess){
						Object[] arg = new Object[2];
						arg[0] = new String("");
						arg[1] = properties;			
						qmgrObj = (Object) constructor_MQQueueManager.newInstance(arg);
					}
					else
					{
						logger.info(MQPPLog.getModule(),CLASS_NAME+"getQueueManagerObject(mqjmsobject,props) " + "queueVOsMap reached max count of 500."
								+ "MQ extension will not be generating transaction trace for put operation even though CPT is true"
								+ "Set introscope.agent.mq.queuemanager.connection.count to increase the map size");	
					}
				}
			}
			catch(Exception e){				
				logger.warn(MQPPLog.getModule(),CLASS_NAME+"getQueueManagerObject(mqjmsobject,props) ",e);
				// qmgrObj is non-null here only if the failure came after construction; otherwise
				// this call does nothing.
				disconnectQueueManager(qmgrObj);				
			}		
		}
		if(logger.isDebugEnabled(MQPPLog.getModule())){
			logger.debug(MQPPLog.getModule(), CLASS_NAME + "getQueueManagerObject(mqjmsobject,props) "+"qmgrObj: "+qmgrObj);	
		}
		return qmgrObj;
	}
	
	/**
	 * Disconnects a queue manager by reflection, ignoring null and logging instead of throwing any
	 * failure.
	 */
	public static void disconnectQueueManager(Object mqQueueManager)
	{
		if(mqQueueManager!=null){
			Class<? extends Object> mqQueueManagerClass = mqQueueManager.getClass();		
			try{
				if(mMQQueueManager_disconnect == null){
					mMQQueueManager_disconnect = mqQueueManagerClass.getMethod("disconnect");
				}				
					mMQQueueManager_disconnect.invoke(mqQueueManager);					
					mqQueueManager=null;				
			} catch(Exception e){
				logger.warn(MQPPLog.getModule(), CLASS_NAME + "disconnectQueueManager(mqQueueManager) ",e);
			}
		}
	}	
	
	private static void refreshCache()
	{
		// When more than CLEANUP_INTERVAL has passed since the last clear, the name cache, queue
		// repository map and tracer objects are emptied together, and the timestamp is reset so
		// the next clear is a day later.
		if((System.currentTimeMillis()-cleanUpTimeStamp) > CLEANUP_INTERVAL)
		{
			queueManagerNamesMap.clear();
			QueueRepository.queueVOsMap.clear();
			MQTransactionTracerUtil.clearAllObjects();
			cleanUpTimeStamp = System.currentTimeMillis();
		}
	}	
	
}
