package com.ca.apm.agent.extension.mq.tracer.hc2;

import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.IInvocationDataParameterCallback;
import com.wily.introscope.agent.trace.IStackElement;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.introscope.agent.trace.ProbeInformation;
import com.wily.introscope.agent.trace.cas.IBlameTransactionElement;
import com.wily.introscope.agent.trace.cas.ITransactionElement;
import com.wily.introscope.agent.trace.hc2.FrontendTracer;
import com.wily.introscope.agent.trace.hc2.WilyTransactionElement;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.feedback.Module;
import com.wily.util.properties.AttributeListing;

import java.util.Map;

/**
 * Frontend tracer for MQ receive operations. It adds queue manager and destination
 * parameters to the invocation and records the estimated message processing time.
 */
public class MQReceiveFrontendTracer extends FrontendTracer implements
		IInvocationDataParameterCallback {

	private static final Module ModuleName = MQPPLog.getModule();

	private final MQReceiveTracerHelper helper;

	private IModuleFeedbackChannel logger = MQPPLog.getLogger();

	public MQReceiveFrontendTracer(IAgent agent,
			AttributeListing parameters, ProbeIdentification probe,
			Object sampleTracedObject) {
		super(agent, parameters, probe, sampleTracedObject);

		// The helper constructs our custom frontend transaction element and initializes its members.
		helper = new MQReceiveTracerHelper(agent, parameters, probe, sampleTracedObject);
	}

	protected WilyTransactionElement constructTransactionElement(Object key,
			String componentName, int xmethodId, boolean isStartTrace,
			ITransactionElement parent, IBlameTransactionElement prev,
			IBlameTransactionElement inner, ProbeInformation probeInfo) {
		return helper.constructTransactionElement(key, componentName, xmethodId, isStartTrace, parent, prev, inner,
				probeInfo);
	}

	@Override
	public void ITracer_startTrace(int index, InvocationData data) {
		if(logger.isDebugEnabled(ModuleName)) {
			logger.debug(ModuleName, "Inside MQReceiveFrontendTracer start trace");
		}
		// Registering the callback before super.ITracer_startTrace lets the parameters it supplies
		// be present for the whole trace started by the superclass.
		data.setParameterCallback(this);
		super.ITracer_startTrace(index, data);
	}
	
	// override this method and return true if this FE Tracer should be disabled for any reason. 
    public boolean ITracerFactory_isShutoff()
    {
        return false;
    }

	// Skip the end-of-trace handling when the MQ get failed with an exception.
	@Override
	public void doOnEndTrace(int index, IStackElement elementData,
			ITransactionElement FETxeElement) {
		// The cast assumes the stack element passed here is always the InvocationData of this
		// invocation.
		InvocationData invocationData = (InvocationData) elementData; 
		// When the MQ get threw, the superclass end-of-trace handling is not run for this
		// invocation at all.
		if(invocationData.hasInvocationThrownException()){
			if(logger.isDebugEnabled(ModuleName)) {
				logger.debug(ModuleName, "failed to call doOnEndTrace in MQReceiveFrontendTracer because MQ Get Failed with Exception");
			}
			return;
		}
		super.doOnEndTrace(index, elementData, FETxeElement);
		// The next receive in this thread measures its estimated processing time from this end.
		MQReceiveTracerHelper.getJMSReceiveTxnCache(invocationData).lastReceiveTimeInThisThread = System.currentTimeMillis();
	}

	@Override
	public void doOnStartTrace(int index, IStackElement elementData,
			ITransactionElement FETxeElement) {
		super.doOnStartTrace(index, elementData, FETxeElement);
		// The estimated time is recorded after the superclass has started the trace, so it is
		// measured against the wall clock start time of this invocation.
		helper.updateTheCustomMetricInStartTrace(index, elementData, FETxeElement);
	}

	

	public void IInvocationDataParameterCallback_addParameters(InvocationData data, Map callback_parameters) {
			// Each attribute is added only when its value is present, so a missing value leaves
			// the attribute out rather than adding a null entry.
			String QueueManagerName = (String)data.get("{queuemanager}");
			if (QueueManagerName != null) {
				callback_parameters.put("ATTR_QueueManager Name",QueueManagerName);
			}
			
			String QueueManagerHostName = (String)data.get("{hostname}");
			if (QueueManagerHostName != null) {
				callback_parameters.put("ATTR_QueueManager Hostname",QueueManagerHostName);
			}
			
			String destType = (String)data.get("{destinationtype}");
			String destName = (String)data.get("{destinationname}");
			// A destination type containing "Queues" is tested first, so a type containing both
			// words is reported as a queue; with no name, or a type matching neither, no
			// destination attribute is added.
			if (destType != null && destType.contains("Queues") && destName != null) {
				callback_parameters.put("ATTR_Queue Name", destName);
			} else if (destType != null && destType.contains("Topics") && destName != null) {
				callback_parameters.put("ATTR_Topic Name", destName);
			}
	}

	protected boolean resolveGenerateBusinessTransactionMetricsProperty() {
		// false - Don't turn this tracer into a BusinessTransactionEntry
		return false;
	}
}
