// Stand-in for the agent host (stubs/): a metric name already bound to another metric type.
package com.wily.introscope.spec.metric;

@SuppressWarnings("serial")
public class ESEException extends Exception {
}
