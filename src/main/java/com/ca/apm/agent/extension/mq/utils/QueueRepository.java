/*
 * Builds and caches QueueVO records describing an MQ queue: its name, queue type, definition type,
 * alias base queue details and, when CPT tracing is on, its queue manager details. Both getQueueVO
 * overloads trim the names and build a key of queue name, a pipe and the queue manager name. They
 * check the shared LRU cache and, on a miss, call createQueueVO, which reads the queue's
 * attributes through a handle that allows inquiry, opening a temporary one when needed. addQueueVO
 * stores records for queues returned by an intercepted call without any inquiry. The cache comes
 * from the agent's concurrent map factory and is null when no agent is available.
 */
package com.ca.apm.agent.extension.mq.utils;

import com.ca.apm.agent.extension.mq.constants.MQClassConstants;
import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.ca.apm.agent.extension.mq.tracer.MQTransactionTracerUtil;
import com.ca.apm.agent.extension.mq.tracer.TraceProperties;
import com.wily.introscope.agent.AgentNotAvailableException;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.util.ReflectionUtils;
import com.wily.util.adt.ConcurrentHighPerformanceLRUHashMap;
import com.wily.util.adt.ConcurrentMapFactory;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.heartbeat.IntervalHeartbeat;

import java.util.Map;

public final class QueueRepository implements MQClassConstants {
	private static final String CLASS_NAME = "QueueRepository.";
	private static final int MAX_NUMBER_OF_QUEUES = 500;
	private static final String kCacheName = "IBMqueueVoCache";


	/**
	 * The cache sits in a nested class so createMap runs once, when the holder is initialized;
	 * queueVOsMap reads it during QueueRepository's own class initialization.
	 */
	private static class CacheHolder
	{
	  /**
	   * Registers a capped map policy named kCacheName, with MAX_NUMBER_OF_QUEUES among its
	   * arguments, together with the agent's feedback channel and common heartbeat. It then
	   * fetches the map registered under that same name and casts it to the LRU type.
	   */
	  static private ConcurrentHighPerformanceLRUHashMap<String, QueueVO> createMap()
	  {

	    ConcurrentHighPerformanceLRUHashMap<String,QueueVO> cache = null;

	    try {
	      IAgent agent = MQPPLog.getAgent();
	      ConcurrentMapFactory factory = (ConcurrentMapFactory)agent.IAgent_getConcurrentMapFactory();
	      ConcurrentMapFactory.ConcurrentMapPolicy p =
	        new ConcurrentMapFactory.ConcurrentMapPolicy(kCacheName,
	                     ConcurrentMapFactory.ConcurrentMapType.Capped, true,
	                     ConcurrentMapFactory.ThreadLocalOption.NoThreadLocal,16,MAX_NUMBER_OF_QUEUES,0,0.75f,1000,0);

	      IntervalHeartbeat beat = agent.IAgent_getCommonHeartbeat();
	      factory.addMapPolicy(kCacheName,p,agent.IAgent_getModuleFeedback(),beat);

	      Map<String,QueueVO> genericCache = factory.getConcurrentCappedHashMap(kCacheName);
	      cache = (ConcurrentHighPerformanceLRUHashMap<String,QueueVO>)genericCache;
	    }
	    catch (AgentNotAvailableException e) {
	      // no agent available: the cache stays null
	    }

	    // When the agent is unavailable, the exception is swallowed and null is returned, so the
	    // cache field holds null.
	    return cache;
	  }

	  static final ConcurrentHighPerformanceLRUHashMap<String, QueueVO> cache = createMap();

  }

	/**
	 * Map to store the QueueVO objects, keyed by queue name and queue manager name.
	 */
	public static ConcurrentHighPerformanceLRUHashMap<String, QueueVO> queueVOsMap = CacheHolder.cache;

	/**  Logger instance for MQ Extension */
	private static IModuleFeedbackChannel logger = MQPPLog.getLogger();

	/**
	 * Returns the QueueVO for the given queue object, resolving the queue name
	 * from the object when it is not given.
	 */
	public static QueueVO getQueueVO(Object mqQueue, String queueName) {
		QueueVO vo = null;
		String queueManagerName = null;
		if(mqQueue != null)
		{
			// A null queue object returns null. The queue manager name is read from the object's
			// mgr field, and a null or blank queueName is replaced by the name read from the queue
			// object.
			queueManagerName = getQueueManagerName(mqQueue);

			if(queueName == null || queueName.trim().length() == 0)
			{
				queueName = MQTransactionTracerUtil.getQueueName(mqQueue);
			}
			// Both names are needed; if either is missing, null is returned and the cache is not
			// touched. Trimming keeps keys consistent: " Q1 " on "QM1 " becomes Q1|QM1.
			if(queueName != null && queueManagerName != null)
			{
				queueName =queueName.trim();
				queueManagerName =queueManagerName.trim();

				vo = addQueueToRepository(mqQueue,queueName,queueManagerName);
			}
		}
		return vo;
	}


	/**
	 * Looks up the QueueVO in the cache and creates and caches it when missing.
	 */
	private static QueueVO addQueueToRepository(Object mqQueue,String queueName, String queueManagerName)
	{
		QueueVO vo = null;


		// Key form is queue name, pipe, queue manager name, such as ORDERS|QM1. The other cache
		// writers build the same form, so all of them share entries.
		String queueAndQmgrKey = (new StringBuilder(queueName)).append("|").append(queueManagerName).toString();

		vo = queueVOsMap.get(queueAndQmgrKey);
		// A hit is used only when its stored name matches the requested one ignoring case.
		// Otherwise a new record is built, and the cache is read again so that an entry another
		// thread stored in the meantime is returned instead of the new one.
		if (vo == null || !vo.getQueueName().equalsIgnoreCase(queueName)) {
			vo = createQueueVO(mqQueue,queueName);
			QueueVO vo1 = queueVOsMap.get(queueAndQmgrKey);
			if(vo1 == null)
			{
				queueVOsMap.put(queueAndQmgrKey, vo);

			}
			else
			{
				vo = vo1;
			}

		}
		return vo;

	}

	/**
	 * This function uses reflection to extract the Queue Manager Object
	 * from the given MQ object and retrieves the queue
	 * manager name from the queue manager object.
	 *
	 * @param mqObject
	 * @return
	 */
	private static String getQueueManagerName(Object mqObject) {
		Object mqQueueManagerObject = null;
		String qmname = null;
		try
		{

			if (mqObject != null) {
				// The queue manager object is read reflectively from the field named mgr. Any
				// exception from reflection or the name lookup is logged as a warning and gives
				// null, which makes getQueueVO skip caching.
				mqQueueManagerObject = ReflectionUtils.getFieldValueOfObject(mqObject.getClass(), mqObject, "mgr");

				qmname = mqQueueManagerObject != null ? CAQueueManagerUtils.getQMName(mqQueueManagerObject) :null;
			}
		}
		catch(Exception ex)
		{
			logger.warn(MQPPLog.getModule(), (new StringBuilder(CLASS_NAME)).append("getQueueManagerName(Object mqObject) ").toString(), ex);
		}
		return qmname;
	}

	/**
	 * Returns the QueueVO for the given queue, connecting to the queue manager
	 * described by the properties when the queue is not cached yet.
	 */
	public static QueueVO getQueueVO(Object mqQueue, String queueName, Map<Object,Object> properties) {
		QueueVO vo = null;
		Object qmgrObj = null ;
		String qmgrName = null;
		String queueAndQmgrKey = null;

		if (mqQueue != null) {
			if(properties != null)
			{
				qmgrName = (String)properties.get("QUEUEMANAGER_NAME");
			}
			// Null properties or a blank queue name returns null before any lookup.
			if((queueName == null || queueName.trim().length() == 0) || (properties == null))
			{
				return null;
			}
			// Without QUEUEMANAGER_NAME in properties, the key stays null here and is built later
			// from the new record.
			if(qmgrName != null)
			{
				queueName = queueName.trim();
				queueAndQmgrKey = queueName + "|" + qmgrName.trim();
			}

			vo = queueVOsMap.get(queueAndQmgrKey);
			if (vo == null || !vo.getQueueName().equalsIgnoreCase(queueName)) {
				// On a miss, a queue manager object is obtained from the queue object, properties
				// and name, and createQueueVO opens its temporary inquiry handle on it. The queue
				// manager is disconnected right after that inquiry.
				qmgrObj = CAQueueManagerUtils.getQueueManagerObject(mqQueue,properties,queueName);
				if(qmgrObj != null)
				{
					vo = createQueueVO(qmgrObj,queueName);
					if(qmgrName == null && vo != null)
					{
						qmgrName = vo.getQmName();
						// When properties gave no name, the key uses the record's queue manager
						// name, such as ORDERS|QM1. That name is present only when CPT tracing
						// filled in the QMVO; without it, the key is just the trimmed queue name.
						queueAndQmgrKey = (qmgrName != null) ? (new StringBuilder(queueName.trim())).append("|").append(qmgrName.trim()).toString() : queueName.trim();
					}

					CAQueueManagerUtils.disconnectQueueManager(qmgrObj);

			        if(logger.isDebugEnabled(MQPPLog.getModule())){
			        	logger.debug(MQPPLog.getModule(), (new StringBuilder(CLASS_NAME)).append("getQueueVO(mqQueue,queueName,properties) Successfully disconnected from MQ after retreving queueType for queue ").append(queueName).toString());
			        }

					if(vo != null && queueAndQmgrKey != null)
					{
						// As in addQueueToRepository, an entry stored meanwhile by another thread
						// is kept and returned.
						QueueVO vo1 = queueVOsMap.get(queueAndQmgrKey);
						if(vo1 == null)
						{
							queueVOsMap.put(queueAndQmgrKey, vo);

						}
						else
						{
							vo = vo1;
						}
					}
				}

			}
		}

		return vo;
	}


	/**
	 * Creates a QueueVO for the given queue or queue manager object, opening a
	 * temporary queue with inquire option when needed.
	 *
	 * @param mqObject
	 * @return QueueVO
	 */
  public static QueueVO createQueueVO(Object mqObject,String queueName) {
	  if(logger.isDebugEnabled(MQPPLog.getModule()))
	  {
		  logger.debug(MQPPLog.getModule(), (new StringBuilder(CLASS_NAME)).append("createQueueVO(queue) entry").toString());
	  }
		QueueVO vo = null;
		Object queue = null;
		boolean tempQueueCreated = false;
		int queueType =  -1;

		// The given object is used directly only when it is an MQQueue opened with inquiry.
		// Otherwise a temporary handle is opened from it and the name, and it is closed before
		// returning.
		if(isQueueHasInquire(mqObject))
		{
			queue = mqObject;
		}
		else
		{
			queue = MQTransactionTracerUtil.createQueObjWithInquireOption(mqObject, queueName);
			if (queue != null) {
				tempQueueCreated = true;
			}
		}

		// A queue type of -1 means it could not be read, and the record keeps its default of -1.
		vo = generateQueueVO(queue, queueName);
		queueType = CAQueueUtils.getQueueType(queue);

		if(queueType != -1)
		{
			vo.setQueueType(queueType);
		}
		int queueDefType = -1;
		// Local queues also get their definition type, and a temporary or permanent dynamic
		// definition marks the record dynamic.
		if(queueType ==  QueueVO.QUEUETYPE_LOCAL)
		{
		    queueDefType = CAQueueUtils.getQueueDefinitionType(queue);
			if(queueDefType != -1)
			{
				vo.setQueueDefinitionType(queueDefType);
			}

			if(queueDefType == QueueVO.QUEUEDEFTYPE_TEMPORARY_DYNAMIC || queueDefType == QueueVO.QUEUETYPE_PERMANENT_DYNAMIC)
			{
				vo.setDynamic(true);
			}
		}
		else if(queueType ==  QueueVO.QUEUETYPE_ALIAS)
		{
			String baseQName = CAQueueUtils.getBaseQueueName(queue);
			// vo was just built by generateQueueVO, so its base name is null and this branch is
			// taken for every alias. A second handle on the base queue reads its type, and its
			// definition type when local, and is then closed.
			if((vo.getBaseQueueName() == null) || (vo.getBaseQueueName().trim().length() == 0) || (!vo.getBaseQueueName().equals(baseQName)))
			{
				vo.setBaseQueueName(baseQName);

				Object baseQueue = MQTransactionTracerUtil.createQueObjWithInquireOption(queue, baseQName);
				int baseQType = CAQueueUtils.getQueueType(baseQueue);
				vo.setBaseQueueType(baseQType);
				if(baseQType == QueueVO.QUEUETYPE_LOCAL)
				{
					int baseQDefType = CAQueueUtils.getQueueDefinitionType(baseQueue);
					vo.setBaseQueueDefinitionType(baseQDefType);
				}
				MQTransactionTracerUtil.closeQueue(baseQueue);

			}
		}

		// Only a handle created here is closed; a caller's own queue object stays open.
		if (tempQueueCreated) {
			MQTransactionTracerUtil.closeQueue(queue);
		}
	    if(logger.isDebugEnabled(MQPPLog.getModule()))
		{
		    logger.debug(MQPPLog.getModule(), (new StringBuilder(CLASS_NAME)).append("createQueueVO(queue) exit").toString());
		}
		return vo;

	}

  /**
   * This flag will return whether mqObject has Inquire option or not.
   *
   * @param queue
   * @return boolean
   */
  private static boolean isQueueHasInquire(Object queue)
  {
	  boolean inquireFlag = false;
	  Class<? extends Object> mqclass = queue.getClass();
	  String mqClassName = mqclass.getName();
	  // Any class other than com.ibm.mq.MQQueue gives false, which forces a temporary handle.
	  // Options containing all QUEUE_INQUIRE_SET bits count as inquirable; options with the
	  // QUEUE_INQUIRE bits count unless the queue is a cluster queue.
	  if(mqClassName.equals("com.ibm.mq.MQQueue"))
	  {
		int queueOpenOptions = CAQueueUtils.getQueueOpenOptions(queue);
		// inquire and set open options
		if((queueOpenOptions & QUEUE_INQUIRE_SET) == QUEUE_INQUIRE_SET)
		{
			inquireFlag = true;
		}
		// inquire open option only
		else if((queueOpenOptions & QUEUE_INQUIRE) == QUEUE_INQUIRE)
		{
			int queueType = CAQueueUtils.getQueueType(queue);
			if(queueType != QueueVO.QUEUETYPE_CLUSTER )
			{
			   inquireFlag = true;
			}
		}
	  }
	  if(logger.isDebugEnabled(MQPPLog.getModule()))
	  {
		  logger.debug(MQPPLog.getModule(), (new StringBuilder(CLASS_NAME)).append("isQueueHasInquire(queue) inquireFlag ").append(inquireFlag).toString());
	  }
	  return inquireFlag;
  }

	/**
	 * This method will fetch the destination Object details and its Queue Manager Object details from the invocation Data
	 * and will store the destination Object details and its associated Queue Manager Object details in the map.
	 *
	 * @param invocationdata
	 */
	public static void addQueueVO(InvocationData invocationdata, boolean isDynamic) {
		if(logger.isDebugEnabled(MQPPLog.getModule()))
		{
			logger.debug(MQPPLog.getModule(), (new StringBuilder(CLASS_NAME)).append("addQueueVO(InvocationData,boolean) entry").toString());
		}
		QueueVO vo = null;
		// The queue object is the intercepted call's return value, and null skips all work. The
		// record is marked local and temporary dynamic with the caller's dynamic flag, with no
		// inquiry; any exception is logged as a warning.
		Object queueObj = invocationdata.getInvocationReturnValueAsObject();
		String queueAndQmKey =null;
		String qmName = null;
		if(queueObj != null)
		{
			try {
			String queueName = MQTransactionTracerUtil.getQueueName(queueObj);
			vo = generateQueueVO(queueObj,queueName);
			if(vo != null)
			{
				vo.setQueueType(QueueVO.QUEUETYPE_LOCAL);
				vo.setQueueDefinitionType(QueueVO.QUEUEDEFTYPE_TEMPORARY_DYNAMIC);
				vo.setDynamic(isDynamic);

				qmName = vo.getQmName();

				// Stored with put, replacing any entry under the same key, only when both names
				// are known. The queue manager name exists only when generateQueueVO set a QMVO
				// under CPT tracing.
				if(queueName != null && qmName != null)
				{
					queueAndQmKey = (new StringBuilder(queueName.trim())).append("|").append(qmName.trim()).toString();
					queueVOsMap.put(queueAndQmKey,vo);
				}
			}
			}
			catch(Exception ex)
			{
				logger.warn(MQPPLog.getModule(), (new StringBuilder(CLASS_NAME)).append("addQueueVO(InvocationData,boolean) ").toString(), ex);
			}
		}
		if(logger.isDebugEnabled(MQPPLog.getModule()))
		{
			logger.debug(MQPPLog.getModule(), (new StringBuilder(CLASS_NAME)).append("addQueueVO(InvocationData,boolean) exit").toString());
		}

	}

	/**
	 * This method will generate QueueVO object.
	 *
	 * @param queueObj
	 * @param queueName
	 * @return QueueVO
	 */
	private static QueueVO generateQueueVO(Object queueObj, String queueName)
	{
		// Always returns a new record. A null or empty name leaves queueName null, and " Q1 " is
		// stored as "Q1".
		QueueVO vo = new QueueVO();

		if(TraceProperties.shouldTraceMQCPT())
		{
			Object qmObj = MQTransactionTracerUtil.getQueueManager(queueObj);
			QMVO qmVO = QMRepository.getQMVO(qmObj);
			vo.setQMVO(qmVO);
		}

		if(queueName != null && queueName.length() != 0)
		{
			vo.setQueueName(queueName.trim());
		}

		return vo;
	}
}
