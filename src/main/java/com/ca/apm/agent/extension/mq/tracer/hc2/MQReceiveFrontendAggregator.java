/*
 * Blame-point tracer that builds its transaction elements through an MQReceiveTracerHelper and
 * skips end-of-trace processing when the traced call threw. It overrides the start and end offer
 * hooks with empty bodies, so no new transaction elements are offered on either side.
 */
package com.ca.apm.agent.extension.mq.tracer.hc2;

import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.IStackElement;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.introscope.agent.trace.ProbeInformation;
import com.wily.introscope.agent.trace.cas.IBlameTransactionElement;
import com.wily.introscope.agent.trace.cas.ITransactionElement;
import com.wily.introscope.agent.trace.hc2.BlamePointTracer;
import com.wily.introscope.agent.trace.hc2.WilyTransactionElement;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.feedback.Module;
import com.wily.util.properties.AttributeListing;

public class MQReceiveFrontendAggregator extends BlamePointTracer {

    /**
     * Module tag used for every log call in this tracer.
     */
    private static final Module ModuleName = MQPPLog.getModule();

    /**
     * Built once in the constructor from the same agent, parameters, probe and sample object given
     * to the superclass, and used to construct every transaction element.
     */
    private final MQReceiveTracerHelper helper;
    private IModuleFeedbackChannel logger = MQPPLog.getLogger();
    
    public MQReceiveFrontendAggregator(IAgent agent,
            AttributeListing pParameters,
            ProbeIdentification probe, Object sampleTracedObject) {
        super(agent, pParameters, probe, sampleTracedObject);
        helper = new MQReceiveTracerHelper(agent, pParameters, probe, sampleTracedObject);
    }

    @Override
    protected WilyTransactionElement constructTransactionElement(Object key, String info, int node,
            boolean isPrimary, ITransactionElement snapshotParent,
            IBlameTransactionElement agentParent, IBlameTransactionElement previous,
            ProbeInformation probeInformation) {
        return helper.constructTransactionElement(key, info, node,
        		isPrimary, snapshotParent, agentParent,
                previous, probeInformation);
    }
    
    @Override
    public void  doOnEndTrace(int tracerIndex, IStackElement pData, ITransactionElement transactionElement){
    
        // The stack element is cast directly, so this override assumes the framework passes
        // InvocationData.
        InvocationData invData = (InvocationData) pData;
        if(invData.hasInvocationThrownException())//If the client call got failed with exception do not create the correlation
        {
        	if (logger.isDebugEnabled(ModuleName))
            { 
        		logger.debug(ModuleName, "failed to call doOnEndTrace in MQReceiveFrontendAggregator because MQ Get Failed with Exception");
            }
        	// Returning here skips the superclass end-trace work for this call, so no correlation
        	// is built for a call that threw.
        	return;				
        }
    	// Reached only when the traced call completed without throwing.
    	super.doOnEndTrace(tracerIndex, pData, transactionElement);
	}
//These elements are intentionally not offered on start trace
	public void offerNewTransactionInstanceElementOnStartTrace(int tracerIndex,
			IStackElement data, ITransactionElement newElement) {
		
	}
//These elements are intentionally not offered on end trace
	public void offerNewTransactionInstanceElementOnEndTrace(int tracerIndex,
			IStackElement data, ITransactionElement newElement) {
		
	}
}
