/*
 * Holds the state of one distribution list: its queue manager object and name, a list of
 * distribution queues, the array of list items, and three maps from each item to its queue object,
 * queue name and remote queue manager name. The item maps are weak-keyed, so an entry disappears
 * once its item is no longer strongly referenced elsewhere. The getters return the live
 * collections and array rather than copies, so a change a caller makes shows up here. No locking
 * is done in this class.
 */
package com.ca.apm.agent.extension.mq.tracer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class MQDistributionListVO {

	private Object qmr = null;
	/**
	 * Starts as an empty string, not null, until a name is set.
	 */
	private String queueManagerName = "";
	private List<Object> distributionQueues = new ArrayList<Object>();
	/**
	 * Keys are matched by equals and hashCode, and a second put for the same item replaces the
	 * earlier value.
	 */
	private Map<Object, Object> distributionItemQueues = new WeakHashMap<Object, Object>();
	private Map<Object, Object> distributionItemQueueNames = new WeakHashMap<Object, Object>();
	private Map<Object, Object> distributionItemRemoteQMNames = new WeakHashMap<Object,Object>();
	/**
	 * Stays null until setDistributionListItems is called.
	 */
	private Object[] distributionListItems = null;
	
	public Object getQueueManager() {
		return qmr;
	}
	
	public String getQueueManagerName() {
		return queueManagerName;
        }

	/**
	 * Returns the internal map itself, so a put on the result changes this object.
	 */
	public Map<Object, Object>getDistributionItemQueues() {
		return distributionItemQueues;
	}
	
	public List<Object> getDistributionQueues() {
		return distributionQueues;
	}
	
	/**
	 * Duplicates are allowed, because the list does no checking.
	 */
	public void addDistributionQueue(Object distributionQueue) {
		distributionQueues.add(distributionQueue);
	}
	
	public void removeDistributionQueue(Object distributionQueue) {
		// Removes only the first equal entry, so a queue added twice is still present once.
		distributionQueues.remove(distributionQueue);
	}
        
	public Map<Object, Object>getDistributionItemQueueNames() {
		return distributionItemQueueNames;
	}

        public Object getDistributionItemQueueName(Object distributionItem) {
		return distributionItemQueueNames.get(distributionItem);
	}
        
	public void addDistributionItemQueueName(Object distributionItem, Object queueName) {
		distributionItemQueueNames.put(distributionItem, queueName);
	}
        
	public void removeDistributionItemQueueName(Object distributionItem) {
		distributionItemQueueNames.remove(distributionItem);
	}
        
    public Map<Object, Object>getDistributionItemRemoteQMNames() {
		return distributionItemRemoteQMNames;
	}

    public Object getDistributionItemRemoteQMName(Object distributionItem) {
		return distributionItemRemoteQMNames.get(distributionItem);
        }
        
    public void addDistributionItemRemoteQMName(Object distributionItem, Object remoteQMName) {
		distributionItemRemoteQMNames.put(distributionItem, remoteQMName);
	}
        
    public void removeDistributionItemRemoteQMName(Object distributionItem) {
		distributionItemRemoteQMNames.remove(distributionItem);
    }

        public Object getDistributionItemQueue(Object distributionItem) {
		return distributionItemQueues.get(distributionItem);
        }

	public void addDistributionItemQueue(Object distributionItem, Object distributionItemQueue) {
		distributionItemQueues.put(distributionItem, distributionItemQueue);
	}

	public void removeDistributionItemQueue(Object distributionItem) {
		distributionItemQueues.remove(distributionItem);
	}

		/**
		 * Returns the stored array reference, so changing an element also changes this object's
		 * items.
		 */
		public Object[] getDistributionListItems()
		{
			return distributionListItems;
		}
		
		public void setQueueManager(Object qm)
		{
			qmr = qm;
		}
		
		public void setQueueManagerName(String qmName)
		{
			queueManagerName = qmName;
		}
		
		public void setDistributionListItems(Object[] items)
		{
			distributionListItems = items;
		}
}
