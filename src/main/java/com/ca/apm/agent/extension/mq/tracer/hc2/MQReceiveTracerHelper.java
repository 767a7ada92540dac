/*
 * Builds the MQ receive frontend's transaction elements and keeps per-thread receive state.
 * constructTransactionElement registers estimated processing time, messages-per-interval and error
 * metrics in the global gatherer and wraps their repositories in an
 * MQReceiveFrontendTransactionElement. A thread-local MQReceiveTxnCache, also attached to
 * InvocationData under a key, holds when the last receive on the thread ended. At the next
 * receive's start, updateTheCustomMetricInStartTrace records the gap; until an end time has been
 * stamped the field stays -1 and nothing is recorded.
 */
package com.ca.apm.agent.extension.mq.tracer.hc2;

import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.IStackElement;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.introscope.agent.trace.ProbeInformation;
import com.wily.introscope.agent.trace.cas.AAgentMetricArray;
import com.wily.introscope.agent.trace.cas.IBlameTransactionElement;
import com.wily.introscope.agent.trace.cas.IRepository;
import com.wily.introscope.agent.trace.cas.ITransactionElement;
import com.wily.introscope.agent.trace.hc2.AverageMetricGathererWrapper;
import com.wily.introscope.agent.trace.hc2.BlamePointTracer;
import com.wily.introscope.agent.trace.hc2.WilyTransactionElement;
import com.wily.introscope.agent.trace.hc2.WilyTransactionStructure;
import com.wily.introscope.spec.metric.AgentMetric;
import com.wily.util.properties.AttributeListing;

import java.util.Collections;
import java.util.Map;

public class MQReceiveTracerHelper extends BlamePointTracer {
	
	/**
	 * Fields are package-private so the frontend tracer in this package writes
	 * lastReceiveTimeInThisThread directly.
	 */
	public static class MQReceiveTxnCache {
		InvocationData data;
		int tracerIndex;
		/**
		 * -1 means no receive has ended on this thread since creation or clear, and disables the
		 * estimated-time update.
		 */
		long lastReceiveTimeInThisThread;
		IRepository estimatedTimeRepo; 
		IRepository aggregatedEstimatedTimeRepo;
		boolean isParentTracerAvailable;
		Object firstConsumer;
		public String incomingCorId;
		
		public MQReceiveTxnCache() {
		   init();
		}
		
		private void init() {
		  data = null;
		  tracerIndex = -1;
		  lastReceiveTimeInThisThread = -1L;
		  estimatedTimeRepo = null;
		  aggregatedEstimatedTimeRepo = null;
		  isParentTracerAvailable = false;
		  firstConsumer = null;
		  incomingCorId = null;
		}
		
		/**
		 * Resets every field to its constructor default; the same object stays in the thread
		 * local.
		 */
		public void clear() {
		    init();
		}
	}
	
	public static boolean isParentAlreadyInstrumented(InvocationData data)
    {
        // May create the thread's cache and attach it to the data as a side effect.
        MQReceiveTxnCache cache = getJMSReceiveTxnCache(data);

		return cache.isParentTracerAvailable;
    }

	public static void setParentInstrumented(InvocationData data, boolean isParentInstrumented)
    {
        MQReceiveTxnCache cache = getJMSReceiveTxnCache(data);

		cache.isParentTracerAvailable = isParentInstrumented;
    }
 
	
	/**
	 * The cache for the current thread. Each thread has its own version of the cache
	 * on which it can make changes without interfering with another thread.
	 */
	private static ThreadLocal<MQReceiveTxnCache> mqReceiveTxnCache = new ThreadLocal<MQReceiveTxnCache>() {
		// Gives each thread its own cache on first get, so get never returns null.
		@Override
		protected MQReceiveTxnCache initialValue() { return new MQReceiveTxnCache(); }
	};

	
	public MQReceiveTracerHelper(IAgent agent, AttributeListing parameters, ProbeIdentification probeIdentification,
			Object sampleTracedObject) {
		super(agent, parameters, probeIdentification, sampleTracedObject);
	}

	/**
	 * Timer, stall and concurrent-invocation repositories stay null and no frontend agent metrics
	 * are passed, so only the three metrics built below are recorded.
	 */
	protected WilyTransactionElement constructTransactionElement(Object key, String resourceName,
			int blamePointMethodId, boolean responsible, ITransactionElement callerElement,
			IBlameTransactionElement tracerSpecificElement, IBlameTransactionElement upstreamBlameTransactionElement,
			ProbeInformation probeInfo) {
		
		IRepository fConcurrentInvocationDataStructure = null;
		IRepository fTimerDataStructure = null;
		IRepository fStallsDataStructure = null;
		IRepository fErrorsDataStructure = null;
		IRepository fPerIntervalDataStructure = null;
		IRepository fEstimatedTimeDataStructure = null;
		
		Map<?,?> frontEndAgentMetrics = Collections.EMPTY_MAP;
			
		//by default create an Estimated Message Processing Time (ms)
		AgentMetric[] timerMetric = createTimerMetric(getMessageProcessingTimeMetricName(resourceName));
		// Uses the averaging gatherer factory for this time metric; the per-interval and error
		// repositories use the boolean overload instead.
		fEstimatedTimeDataStructure = getSharedRepository(AverageMetricGathererWrapper.getFactory(true), fNumberOfStripes);
		// The returned repository replaces the fresh one, so whatever the gatherer holds for this
		// metric array is what the element updates.
		fEstimatedTimeDataStructure = WilyTransactionStructure.putIntoGlobalGathererIfAbsent(new AAgentMetricArray(timerMetric), fEstimatedTimeDataStructure);
		
		//always create a per interval metric by default
		AgentMetric[] perIntervalMetric = createPerIntervalMetric(getMessageReceivedPerIntervalMetricName(resourceName));
		fPerIntervalDataStructure = getSharedRepository(true, fNumberOfStripes);
		fPerIntervalDataStructure = WilyTransactionStructure.putIntoGlobalGathererIfAbsent(new AAgentMetricArray(perIntervalMetric), fPerIntervalDataStructure);

		//always create an error custom metric for this blame point
		AgentMetric[] errorMetric = createErrorsMetric(getErrorsMetricName(resourceName));
		fErrorsDataStructure = getSharedRepository(true, fNumberOfStripes);
		fErrorsDataStructure = WilyTransactionStructure.putIntoGlobalGathererIfAbsent(new AAgentMetricArray(errorMetric), fErrorsDataStructure);
		

		// Passes getBlameStatus() as the method id and false so downstream stalls are not
		// subscribed, while downstream errors follow subscribeToDownstreamErrors().
		MQReceiveFrontendTransactionElement TxElement =  new MQReceiveFrontendTransactionElement(key, resourceName,
				getBlameStatus(), responsible, callerElement, tracerSpecificElement,
				upstreamBlameTransactionElement, frontEndAgentMetrics,
				fTimerDataStructure, fEstimatedTimeDataStructure,
				fPerIntervalDataStructure, fConcurrentInvocationDataStructure,
				fErrorsDataStructure, fStallsDataStructure, probeInfo,
				subscribeToDownstreamErrors(),
				false,
				getFilterEnablerBit());

		return TxElement;
	}
	
	public void updateTheCustomMetricInStartTrace(int index, IStackElement elementData,
			ITransactionElement FETxeElement) {		
		long DispatchTime = -1;
		// Reads the thread-local cache directly rather than via getJMSReceiveTxnCache.
		DispatchTime = mqReceiveTxnCache.get().lastReceiveTimeInThisThread;
		// Example: the last receive ended at 1000 ms and this one starts at 1250 ms, so 250 ms is
		// recorded as the estimated processing time of the previous message.
		if(DispatchTime != -1){
			long resTime = elementData.getWallClockStartTime() - DispatchTime;
	        // Assumes the element came from constructTransactionElement; any other element type
	        // throws ClassCastException.
	        MQReceiveFrontendTransactionElement jmsTxnElement = (MQReceiveFrontendTransactionElement) FETxeElement;
	        IRepository rep = jmsTxnElement.getEstimatedTimeRepository();
	        if (rep != null){
	            rep.update(getUpdater(), resTime, DispatchTime, elementData.hashCode());
	        }	
		}
	}

	private String getMessageReceivedPerIntervalMetricName(String blamePointResource) {
		// For resource "Q1" this yields "Q1:Messages Received Per Interval".
		return blamePointResource + ":Messages Received Per Interval";
	}
	
	private String getMessageProcessingTimeMetricName(String blamePointResource) {
		return blamePointResource + ":Estimated Message Processing Time (ms)";
	}


	/**
	 * On the first call for an invocation the thread's cache is stored in the data, so later calls
	 * with the same data return that object.
	 */
	public static MQReceiveTxnCache getJMSReceiveTxnCache(InvocationData data) {
		if (data == null) {
			// No invocation data: fall back to the thread's cache
			return mqReceiveTxnCache.get();
		}
		MQReceiveTxnCache cache = (MQReceiveTxnCache) data.get("jms.transactioncache.key");
		if (cache == null) {
			cache = mqReceiveTxnCache.get();
			// Stores the thread's cache object itself, so writes through the data's entry also
			// change the thread's cache.
			data.put("jms.transactioncache.key", cache);
		}
		return cache;
	}

}
