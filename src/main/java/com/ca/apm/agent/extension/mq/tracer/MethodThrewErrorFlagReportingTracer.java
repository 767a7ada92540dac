/*
 * Counts method invocations that ended by throwing. Starting a trace does nothing; when the trace
 * finishes, a thrown exception makes the tracer build the metric name from the invocation data and
 * add one incident to the interval counter under that name.
 */
package com.ca.apm.agent.extension.mq.tracer;

import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.stat.IDataAccumulator;
import com.wily.introscope.agent.trace.ASingleMetricTracerFactory;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.introscope.spec.metric.ESEException;
import com.wily.util.properties.AttributeListing;
import com.wily.wilyassert.Assertion;

public class MethodThrewErrorFlagReportingTracer extends ASingleMetricTracerFactory 
{     
    public MethodThrewErrorFlagReportingTracer( IAgent introscope, AttributeListing params, ProbeIdentification pi, Object sample_traced_object ) 
    {
        super( introscope, params, pi, sample_traced_object );
    }

    public final void ITracer_startTrace( int tracer_index, InvocationData invocation_data )
    {
    }
    
    /**
     * Returns null because the counter is looked up by name from the accumulator factory each time
     * a trace finishes.
     */
    protected final IDataAccumulator createDataAccumulator( String metric_name )
    {
        return null; 
    }

    public final void ITracer_finishTrace( int tracer_index, InvocationData invocation_data ) 
    {
        if ( invocation_data.hasInvocationThrownException() )
        {
            try
            {
                String metricName = formatParameterizedName( invocation_data );
                // The counter is fetched per call, so parameterized names can produce a separate
                // counter for each distinct name.
                getDataAccumulatorFactory().getLongIntervalCounterDataAccumulator( metricName ).ILongIntervalCounterDataAccumulator_addSingleIncident();
            }
            catch ( ESEException e )
            {
                // Raised when the name already belongs to a metric of another type; the incident
                // is not counted.
                Assertion.wilyFail( "Metric type conflict" );
            }
        }
    }
}
