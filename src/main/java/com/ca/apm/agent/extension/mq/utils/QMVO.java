package com.ca.apm.agent.extension.mq.utils;

/**
 * Class to store the details of one Queue Manager object.
 *
 */
public final class QMVO {

	/**
	 * Queue Manager name
	 */
	private String qmName = null;

	/**
	 * Host name of the Queue Manager
	 */
	private String hostName = null;

	/**
	 * Listener port of the Queue Manager; -1 when not known
	 */
	private int port = -1;

	/**
	 * Channel name
	 */
	private String channelName = null;

	/**
	 * Coded Character Set Identifier; -1 when not known
	 */
	private int ccsid = -1;

	public String getQMName() {
		return qmName;
	}

	public void setQMName(String qmName) {
		this.qmName = qmName;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public int getPort() {
		return port;
	}

	/**
	 * Stored as given, with no range check; -1 keeps the meaning that the port is not known.
	 */
	public void setPort(int port) {
		this.port = port;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public int getCcsid() {
		return ccsid;
	}

	/**
	 * Stored as given; -1 means not known, so callers test for it before using the value.
	 */
	public void setCcsid(int ccsid) {
		this.ccsid = ccsid;
	}
}
