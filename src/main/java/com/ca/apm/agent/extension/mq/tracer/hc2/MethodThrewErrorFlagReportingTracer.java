package com.ca.apm.agent.extension.mq.tracer.hc2;

import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.feature.ErrorFeature;
import com.wily.introscope.agent.stat.IDataAccumulator;
import com.wily.introscope.agent.trace.ASingleMetricTracerFactory;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.util.properties.AttributeListing;

/** 
 * Reports an error when the method being invoked on the traced object
 * threw an exception.
 */
public class MethodThrewErrorFlagReportingTracer extends ASingleMetricTracerFactory
{
    /**
     *  Our constructor.
     */
    public MethodThrewErrorFlagReportingTracer(IAgent argAgent,
            AttributeListing argParameters, ProbeIdentification argProbeIdentification,
            Object argSampleTracedObject)
    {
        super(argAgent, argParameters, argProbeIdentification, argSampleTracedObject);
    }

    /**
     * Run code on blame point method entry.
     *
     * @param index  The index of this tracer in the current list of tracers that have been
     *               activated for this blame point
     * @param invocationData Information about the current blame point invocation.
     */
    final public void ITracer_startTrace(final int index, final InvocationData invocationData)
    {
    	// Nothing to do on entry
    }

    /**
     * If the invocation threw an exception, increments the error metric, sends an
     * error snapshot and decorates the transactions with the error message.
     *
     * @param index  The index of this tracer in the current list of tracers that have been
     *               activated for this blame point
     * @param invocationData Information about the current blame point invocation.
     */
    final public void ITracer_finishTrace(final int index, final InvocationData invocationData)
    {
    	// Nothing at all is reported when the invocation returned normally.
    	if ( invocationData.hasInvocationThrownException() ) {
    		// Increment the method error metrics automatically...
    		ErrorFeature.incrementErrorMetric(invocationData);

    		//Get the resource Name of this JMS Tracer
            String trxString = formatParameterizedResource(invocationData);
          	
            Throwable t = invocationData.getInvocationThrownException();
            // The message is appended after a colon only when both the exception and its message
            // are present; otherwise the resource name is used alone.
            String exceptionMessage =  ((t != null) && (t.getMessage() != null) ? ":" + t.getMessage() : "");	
        	
            StringBuilder sb = new StringBuilder(trxString);
            sb.append(exceptionMessage);
            	
            String errorMessage = sb.toString();
                                
        	// Send an error snapshot to the server
        	ErrorFeature.constructAndSendErrorSnapshotToServer(invocationData, errorMessage.trim(), getAgent());                
                    	
            // Mark the transactions with the error message
        	ErrorFeature.decorateTransactionsWithError(invocationData, errorMessage.trim());    		    	
    	}
    }

    /**
     *  This tracer type does not create any new metrics.
     *  
     *  As such, it will return a null DataAccumulator, which essentially 
     *  limits it to decorate transactions only. 
     */
    final protected IDataAccumulator createDataAccumulator(String metricName)
    {
        // With no accumulator this tracer adds no metric of its own; errors are counted only
        // through ErrorFeature in finishTrace.
        return null;
    }   
}
