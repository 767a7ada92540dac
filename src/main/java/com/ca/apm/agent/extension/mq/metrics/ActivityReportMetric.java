package com.ca.apm.agent.extension.mq.metrics;

import com.ca.apm.agent.extension.mq.MonitoredClasses.MonitoredClassFactory;
import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.wily.introscope.agent.api.DataRecorderFactory;
import com.wily.introscope.agent.api.IntCounterDataRecorder;
import com.wily.introscope.agent.api.StringEventDataRecorder;

@SuppressWarnings("unused")
public final class ActivityReportMetric 
{
	/**
	 * Written to the flag metric: 0 means the activity report is on, 1 means it is off.
	 */
	static final public int VALUE_STATUS_ID_ACTIVITYREPORT_ON = 0;
	static final public int VALUE_STATUS_ID_ACTIVITYREPORT_OFF = 1;
	public static final String VALUE_STATUS_MESSAGE_MQMONITORLIST_NOT_SET = new String("No MQMonitor agent is set in 'mqmonitor.mqagent.id.list' property. The MQ trace will remain always on.");
	public static final String VALUE_STATUS_MESSAGE_MQAGENTID_NOT_SET = new String("MQAgent id is not set in 'handshake.mqagent.id' property. The MQ trace will remain always off.");
	public static final String VALUE_STATUS_MESSAGE_ALL_QM_NOT_MONITORED = new String("All MQMonitor agents(s) are not running. Check if all MQMonitor agents with agentid given in MQAgent.properties are running.");
	public static final String VALUE_STATUS_MESSAGE_ALL_MQMONITOR_RUNNING = new String("All MQMonitors are running and monitoring all queue managers.");
	public static final String VALUE_STATUS_MESSAGE_INITIALIZATION = new String("Initializing...");
	public static final String VALUE_STATUS_MESSAGE_NOT_STARTED = new String("MQ trace process not started.");


	private volatile int status_flag = VALUE_STATUS_ID_ACTIVITYREPORT_OFF;
	private volatile String status_message = VALUE_STATUS_MESSAGE_INITIALIZATION;


	private static ActivityReportMetric instance = null;
	
	// Metric path definitions

	/**
	 *	Metric path where some internal metrics are placed.
	 */
	public static final String ROOT_METRIC_PATH = "Health|MQ Trace Handshake";

	/**
	 * This metric sends the hand shake information		
	 */
	public static final String METRIC_STATUS = ROOT_METRIC_PATH + ":Handshake Status Value";
	/**
	 * This metric sends the string status message	
	 */
	public static final String METRIC_STATUS_MESSAGE = ROOT_METRIC_PATH + ":Handshake Status";
	
	private static StringEventDataRecorder statusMessageRecorder = null;
	private static IntCounterDataRecorder statusFlagRecorder = null;

	/**
	 * Constructor.
	 */
	private ActivityReportMetric()
	{
		try
		{
			// Recorders can only be created after the MQ classes load; until then
			// updateMetricValues retries on each cycle.
			if (MonitoredClassFactory.classesLoaded) // metrics are created only once the MQ classes are loaded
			{
				createDataRecorder();
			}
		}
		catch(Exception ex)
		{
			MQPPLog.getLogger().error(MQPPLog.getModule(),"ActivityReportMetric"+ex.getMessage());
			MQPPLog.getLogger().debug(ex);
		}
	}
	
	private void createDataRecorder()
	{	
		try
		{
			statusFlagRecorder = DataRecorderFactory.createIntCounterDataRecorder(METRIC_STATUS);
			statusMessageRecorder = DataRecorderFactory.createStringEventDataRecorder(METRIC_STATUS_MESSAGE);
		}
		catch(Exception ex)
		{
			MQPPLog.getLogger().error(MQPPLog.getModule(),"ActivityReportMetric"+ex.getMessage());
			MQPPLog.getLogger().debug(ex);
		}
	}

	/**
	 * This method records defined values as metrics
	 */
	private void updateMetricValues()
	{
		// A null flag recorder means the recorders were never created, so nothing is recorded in
		// this cycle.
		if (statusFlagRecorder == null)
		{
			if (MonitoredClassFactory.classesLoaded)  // MQ classes loaded
			{
				if (MQPPLog.getLogger().isDebugEnabled(MQPPLog.getModule()))
					MQPPLog.getLogger().debug(MQPPLog.getModule(),"Creating the Handhshake Metrcis for the first time");
				createDataRecorder();
			}
		}
		else
		{
			// The agent may remove or shut off a recorder; both are re-created so that recording
			// continues on live recorders.
			if(statusFlagRecorder.isRemoved() || statusFlagRecorder.isShutoff() || statusMessageRecorder.isRemoved() ||  statusMessageRecorder.isShutoff() ){
				createDataRecorder();
			}
			statusFlagRecorder.recordCurrentValue(status_flag);
			statusMessageRecorder.recordDataPoint(status_message);
		}
		try 
		{
			// Sets the reporting interval. The sleep also runs when recorders are missing, so the
			// loop never spins without pausing.
			Thread.sleep(15000);
				
		} catch (InterruptedException e) 
		{
			MQPPLog.getLogger().debug(e);
		}
		
	}

	/**
	 * Method returns singleton instance of the ActivityReportMetric class.
	 * @return Singleton instance.
	 */
	public static synchronized ActivityReportMetric getInstance()
	{
		// Synchronized lazy creation means exactly one instance and one reporter thread, however
		// many callers race here.
		if (instance == null)
		{
			instance = new ActivityReportMetric();
			// The reporter thread loops forever, recording once roughly every 15 seconds, and is
			// started only once. It is a daemon thread, so it never keeps the JVM from exiting.
			Thread reporter = new Thread(){
				@Override
				public void run() {
					while(true)
					{
						instance.updateMetricValues();
					}
				}
			};
			reporter.setDaemon(true);
			reporter.start();
		}
		return instance;
	}
	
	/**
	 * The flag and message are volatile but written without synchronization, so a report may pair
	 * a new flag with an old message.
	 */
	public void setMetric(int statusFlag, String statusMessage)
	{
		status_flag = statusFlag;
		status_message = statusMessage;
	}

	public int getStatusFlag()
	{
		return status_flag;
	}

	public String getStatusMessage()
	{
		return status_message;
	}
}
