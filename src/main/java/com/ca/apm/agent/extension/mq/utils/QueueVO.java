package com.ca.apm.agent.extension.mq.utils;

/**
 * Class to store the given MQ object(Queue/Topic) details with its associated Queue Manager object details.
 *
 */
public final class QueueVO {

	/**
	 * Different Queue Type Constants
	 */
	public static int QUEUETYPE_PREDEFINED=1;
	/**
	 * LOCAL shares the value 1 with PREDEFINED, so a check against either matches both.
	 */
	public static int QUEUETYPE_LOCAL=1;
	public static int QUEUETYPE_MODEL=2;
	public static int QUEUETYPE_ALIAS=3;
	public static int QUEUETYPE_REMOTE=6;
	public static int QUEUETYPE_CLUSTER=7;
	public static int TOPIC_DEF_TYPE=8;
	/**
     * WebSphere MQ  Queue Definition Type constants
     */
	public static int QUEUEDEFTYPE_TEMPORARY_DYNAMIC=3;
	/**
	 * Queue definition types are compared to these two constants; PERMANENT_DYNAMIC is 2 and
	 * TEMPORARY_DYNAMIC is 3.
	 */
	public static int QUEUETYPE_PERMANENT_DYNAMIC=2;

	/**
	 * Queue name
	 */
	private String queueName = null;
	/**
	 * Queue Dynamic or not flag
	 */
	private  boolean isDynamic = false;

	/**
	 * QMVO object associated with the Queue Object.
	 */
	private QMVO qmVO = null;

	/**
	 * Queue Definition Type
	 */
	private int queueDefinitionType = -1;

	/**
	 * Queue Type
	 */
	private int queueType = -1;

	/**
	 * Alias destination base queue name
	 */
	private String baseQueueName = null;

	/**
	 * Alias destination base queue type
	 */
	private int baseQueueType = -1;

	/**
	 * Alias destination base queue definition type
	 */
	private int baseQueueDefinitionType = -1;

	public String getQueueName() {
		return queueName;
	}

	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}

	public String getHostName()
	{
		if(qmVO != null)
		{
			return qmVO.getHostName();
		}
		return null;
	}

	public String getQmName()
	{
		if(qmVO != null)
		{
			return qmVO.getQMName();
		}
		return null;
	}

	public String getChannelName()
	{
		if(qmVO != null)
		{
			return qmVO.getChannelName();
		}
		return null;
	}

	public int getPort()
	{
		if(qmVO != null)
		{
		   return qmVO.getPort();
		}
		// -1 means no queue manager details are attached, which happens when generateQueueVO runs
		// with CPT tracing off.
		return -1;
	}

	public int getCCSID(){
		if(qmVO != null)
		{
			return qmVO.getCcsid();
		}
		return -1;
	}

	/**
	 * @return the isDynamic
	 */
	public  boolean isDynamic() {
		return isDynamic;
	}

	/**
	 * @param isDynamic the isDynamic to set
	 */
	public void setDynamic(boolean isDynamic) {
		this.isDynamic = isDynamic;
	}


	/**
	 * @return the queueDefinitionType
	 */
	public int getQueueDefinitionType() {
		return queueDefinitionType;
	}


	/**
	 * @param queueDefinitionType the queueDefinitionType to set
	 */
	public void setQueueDefinitionType(int queueDefinitionType) {
		this.queueDefinitionType = queueDefinitionType;
	}


	/**
	 * @return the queueType
	 */
	public int getQueueType() {
		return queueType;
	}


	/**
	 * @param queueType the queueType to set
	 */
	public void setQueueType(int queueType) {
		this.queueType = queueType;
	}


	/**
	 * @param qmVO the qmVO to set
	 */
	public void setQMVO(QMVO qmVO) {
		this.qmVO = qmVO;
	}


	/**
	 * @return the baseQueueName
	 */
	public String getBaseQueueName() {
		return baseQueueName;
	}


	/**
	 * @param baseQueueName the baseQueueName to set
	 */
	public void setBaseQueueName(String baseQueueName) {
		this.baseQueueName = baseQueueName;
	}


	/**
	 * @return the baseQueueType
	 */
	public int getBaseQueueType() {
		return baseQueueType;
	}


	/**
	 * @param baseQueueType the baseQueueType to set
	 */
	public void setBaseQueueType(int baseQueueType) {
		this.baseQueueType = baseQueueType;
	}


	/**
	 * @return the baseQueueDefinitionType
	 */
	public int getBaseQueueDefinitionType() {
		return baseQueueDefinitionType;
	}


	/**
	 * @param baseQueueDefinitionType the baseQueueDefinitionType to set
	 */
	public void setBaseQueueDefinitionType(int baseQueueDefinitionType) {
		this.baseQueueDefinitionType = baseQueueDefinitionType;
	}


	@Override
	public int hashCode() {
		// The hash covers the same fields as equals, so a QueueVO's hash changes whenever a setter
		// runs; changing one while it is stored in a hash-based set or map key would lose track of
		// it.
		final int prime = 31;
		int result = 1;
		result = prime * result + baseQueueDefinitionType;
		result = prime * result
				+ ((baseQueueName == null) ? 0 : baseQueueName.hashCode());
		result = prime * result + baseQueueType;
		result = prime * result + (isDynamic ? 1231 : 1237);
		result = prime * result + ((qmVO == null) ? 0 : qmVO.hashCode());
		result = prime * result + queueDefinitionType;
		result = prime * result
				+ ((queueName == null) ? 0 : queueName.hashCode());
		result = prime * result + queueType;
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		QueueVO other = (QueueVO) obj;
		if (baseQueueDefinitionType != other.baseQueueDefinitionType)
			return false;
		if (baseQueueName == null) {
			if (other.baseQueueName != null)
				return false;
		} else if (!baseQueueName.equals(other.baseQueueName))
			return false;
		if (baseQueueType != other.baseQueueType)
			return false;
		if (isDynamic != other.isDynamic)
			return false;
		if (qmVO == null) {
			if (other.qmVO != null)
				return false;
		} else if (!qmVO.equals(other.qmVO))
			return false;
		if (queueDefinitionType != other.queueDefinitionType)
			return false;
		// Queue names compare case-sensitively here, while the repository lookups accept a name
		// match that ignores case.
		if (queueName == null) {
			if (other.queueName != null)
				return false;
		} else if (!queueName.equals(other.queueName))
			return false;
		if (queueType != other.queueType)
			return false;
		return true;
	}




}
