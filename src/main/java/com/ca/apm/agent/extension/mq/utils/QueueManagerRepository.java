package com.ca.apm.agent.extension.mq.utils;

import com.ca.apm.agent.extension.mq.constants.MQClassConstants;
import com.ca.apm.agent.extension.mq.tracer.MQTransactionTracerUtil;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class QueueManagerRepository implements MQClassConstants {
	/**
	 * Map to store the QueueVO objects, keyed by queue name, for each Queue Manager Object.
	 */
	private static Map<Object, WeakHashMap<String, QueueVO>> qmVOsMap = new ConcurrentHashMap<Object, WeakHashMap<String, QueueVO>>();
	/**
	 * List of QueueVO objects.
	 */
	private static List<QueueVO> queuevosList = new CopyOnWriteArrayList<QueueVO>();

	/**
	 * Returns the cached QueueVO for the given queue on the given queue manager,
	 * creating and caching it when it is not yet known.
	 */
	public static QueueVO getQueueVO(Object qmObj, String queueName) {
		QueueVO vo = null;
		if (qmObj != null) {

			// Lookups need a non-null queue manager object, because the ConcurrentHashMap used as
			// the outer map rejects null keys; a null qmObj returns null. The inner maps are
			// WeakHashMaps, which are not thread-safe, so every read and write of them holds the
			// outer map's lock.
			WeakHashMap<String, QueueVO> queueVOsMap;
			synchronized (qmVOsMap) {
				queueVOsMap = qmVOsMap.get(qmObj);
				if (queueVOsMap != null) {
					vo = queueVOsMap.get(queueName);
				}
			}
			if (vo == null) {
				vo = createQueueVO(qmObj, queueName);

				if (vo != null) {
					// The inner map is read again after the slow queue open, so a map or queue VO
					// that another thread stored in the meantime is reused instead of being replaced.
					synchronized (qmVOsMap) {
						queueVOsMap = qmVOsMap.get(qmObj);
						if (queueVOsMap == null) {
							queueVOsMap = new WeakHashMap<String, QueueVO>();

						}
						QueueVO vo1 = queueVOsMap.get(queueName);

						if (vo1 == null) {
							// The inner map is a WeakHashMap, and this key is referenced only by the
							// map, so the entry may drop once the key string is garbage collected.
							queueVOsMap.put(new String(queueName), vo);
							qmVOsMap.put(qmObj, queueVOsMap);
						} else {
							vo = vo1;
						}
					}
				}
			}
		}

		return vo;
	}

	/**
	 * Create the queue vo along with the qmgr vo details for a given queue name.
	 *
	 * @param qmgrObj
	 * @param queueName
	 * @return
	 */
	private static QueueVO createQueueVO(Object qmgrObj, String queueName) {

		QueueVO queueVO = null;
		Object queue = null;
		boolean tempQueueCreated = false;

		/* Create a temporary queue object */
		queue = MQTransactionTracerUtil.createQueObjWithInquireOption(qmgrObj, queueName);
		if (queue != null) {
			tempQueueCreated = true;
			// Returns null when the temporary queue could not be opened, and callers then cache
			// nothing.
			queueVO = QueueRepository.createQueueVO(queue, queueName);
		}

		/* Close the temporary queue if it has been created */
		if (tempQueueCreated) {
			// The temporary queue is closed only after its attributes have been read into the
			// QueueVO.
			MQTransactionTracerUtil.closeQueue(queue);
		}

		return queueVO;

	}

	public static Map<Object, WeakHashMap<String, QueueVO>> getQmVOsMap() {
		return qmVOsMap;
	}

	public static List<QueueVO> getQueuevosList() {
		return queuevosList;
	}

}
