/*
 * Extends the platform transaction element with one extra repository, held in its own final field
 * beside the ones the superclass manages, so code holding only the element can reach the
 * estimated-processing-time metric. The helper in this package builds these elements and later
 * casts them back to update that repository at the start of each receive.
 */
package com.ca.apm.agent.extension.mq.tracer.hc2;

import com.wily.introscope.agent.trace.ProbeInformation;
import com.wily.introscope.agent.trace.cas.IBlameTransactionElement;
import com.wily.introscope.agent.trace.cas.IRepository;
import com.wily.introscope.agent.trace.cas.ITransactionElement;
import com.wily.introscope.agent.trace.hc2.WilyTransactionElement;

import java.util.Map;

/**
 * Custom blame point transaction element that also holds the repository of the
 * "Estimated Message Processing Time (ms)" custom metric.
 *
 */
@SuppressWarnings("serial")
public class MQReceiveFrontendTransactionElement extends WilyTransactionElement{

	/**
	 * Never handed to the superclass, so getEstimatedTimeRepository is the only way to reach it;
	 * the helper updates it in updateTheCustomMetricInStartTrace.
	 */
	final IRepository fEstimatedTimeDataStructure;
	
	public MQReceiveFrontendTransactionElement(Object key, String resourceName,
			int blamePointMethodId, boolean responsible,
			ITransactionElement callerElement,
			IBlameTransactionElement tracerSpecificElement, IBlameTransactionElement upstreamBlameTransactionElement,
			Map<?,?> frontEndAgentMetrics,
			IRepository fTimerDataStructure,
			IRepository fEstimatedTimeDataStructure, IRepository fPerIntervalDataStructure,
			IRepository fConcurrentInvocationDataStructure,
			IRepository fErrorsDataStructure, IRepository fStallsDataStructure,
			ProbeInformation probeInfo,
			boolean subscribeToDownstreamErrors,
			boolean subscribeToDownstreamStalls, long requiredComponents) {
		// Forwards every argument except fEstimatedTimeDataStructure, in the same order as this
		// constructor's parameters minus that one.
		super(key, resourceName, blamePointMethodId, responsible, callerElement, tracerSpecificElement, upstreamBlameTransactionElement, 
				frontEndAgentMetrics, fTimerDataStructure, fPerIntervalDataStructure, fConcurrentInvocationDataStructure, 
				fErrorsDataStructure, fStallsDataStructure, probeInfo, subscribeToDownstreamErrors, subscribeToDownstreamStalls, 
				requiredComponents);
		this.fEstimatedTimeDataStructure = fEstimatedTimeDataStructure;		
	}

	/**
	 * return the estimated time repository
	 */
	public IRepository getEstimatedTimeRepository() {
		return fEstimatedTimeDataStructure;	
	}
	
	/**
	 * return the timer repository
	 */
	public IRepository getTimerRepository() {
		// Only delegates, making the superclass timer repository public; the helper builds these
		// elements with a null timer repository.
		return super.getTimerRepository();	
	}
}
