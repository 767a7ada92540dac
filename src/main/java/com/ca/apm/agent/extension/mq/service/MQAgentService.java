/*
 * Registers a dynamic agent service that, on start, loads trace properties and then blocks,
 * polling the agent every 15 seconds until a server connection manager is available. It then
 * attaches a connection observer whose add and remove callbacks keep a running count of
 * transaction trace filters in a static counter. When the count drops from one to zero, the
 * observer clears the tracer utility's stored objects. The other callbacks do nothing except log a
 * disconnect, and stopping the service does nothing.
 */
package com.ca.apm.agent.extension.mq.service;

import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.ca.apm.agent.extension.mq.tracer.MQTransactionTracerUtil;
import com.ca.apm.agent.extension.mq.tracer.TraceProperties;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.connection.IsengardServerConnectionManager;
import com.wily.introscope.agent.enterprise.IServerConnectionObserver;
import com.wily.introscope.agent.service.IDynamicService;
import com.wily.introscope.spec.metric.AgentMetric;
import com.wily.introscope.spec.server.transactiontrace.ITransactionTraceFilter;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.feedback.Module;

import java.util.Map;

/**
 * This is a MQ accelerator DynamicService implementation.
 */
public class MQAgentService implements IDynamicService 
{
	public static final Module MQServiceModule = new Module("MQAgentService");
	public static final String MQServiceModuleName = MQServiceModule.getName();
	
	private static IModuleFeedbackChannel logger = MQPPLog.getLogger();
	/**
	 * Shared by every observer created here; it is changed only inside the observer's synchronized
	 * methods, which lock on the observer instance, and it never goes below zero.
	 */
	private static volatile int count = 0;

	public int IAgentService_getServiceVersion() { return 2; }
	
    public void IAgentService_startService( IAgent agent, Map service_config_map ) throws Exception 
    {
    	logger.info( MQServiceModule, "MQAgentService: Trying for IAgent_getIsengardServerConnection()" );
    	
    	IsengardServerConnectionManager iscmgr = null;

        TraceProperties.init(agent);
    	
    	// There is no retry limit, so startup blocks the calling thread until a connection manager
    	// appears; an interrupt during the sleep propagates out as an exception.
    	while(true) {
    		iscmgr = agent.IAgent_getIsengardServerConnection();
    		
        	if(iscmgr != null) {
        		logger.info("MQAgentService: Got IAgent_getIsengardServerConnection() successfully");
        		break;
        	}
            logger.debug("MQAgentService: IAgent_getIsengardServerConnection() returns null. Going to sleep for 15 sec before retrying for connection. It is important for MQAgentService to get register.");
            Thread.sleep(15000);
    	}
        
        // After the loop this check is always true, because the loop only exits with a non-null
        // manager.
        if( iscmgr != null ) { 
        	iscmgr.addConnectionObserver(new IServerConnectionObserver() {

				@Override
				public synchronized void agentControlAddTTFilter(ITransactionTraceFilter arg0) {
					// Both branches increment, so two added filters leave the count at 2.
					if(count==0) {
						count=1;
					} else {
						count = count + 1;
					}
				}

				@Override
				public synchronized void agentControlRemoveTTFilter(ITransactionTraceFilter arg0) {
					// Removing the last filter (count 1) clears the tracer objects; a count of 3
					// becomes 2, and a count of 0 stays 0.
					if(count==1) {
						MQTransactionTracerUtil.clearAllObjects();
						count=0;
					} else {
						if(count!=0) {
							count = count - 1;
						}
					}
				}

				@Override
				public void agentControlSetReportingState(boolean reportState) {


				}

				@Override
				public void agentControlStartReportingMetric(AgentMetric arg0) {

				}

				@Override
				public void agentControlStopReportingMetric(AgentMetric arg0) {

				}

				@Override
				public void serverConnected() {

				}

				@Override
				public void serverConnectionCycleFailed(int arg0) {

				}

				@Override
				public void serverDisconnected() {
					logger.info("Call serverDisconnected()");
				}

				
			});
        }
    }

    /**
     * The observer added at start stays registered, because nothing is removed here.
     */
    public void IAgentService_stopService( IAgent agent ) throws Exception { }

}
