/*
 * Does nothing at start; on finish, passes the traced call's return value and its first argument
 * to CAMQUtils.populateConsumerOrProducerDetails. The reentrancy level is worked out once in the
 * constructor and returned on every query, and the factory always reports that it is not shut off.
 */
package com.ca.apm.agent.extension.mq.tracer.hc2;

import com.ca.apm.agent.extension.mq.utils.CAMQUtils;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.ASingleInstanceTracerFactory;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.introscope.agent.trace.ReentrancyLevel;
import com.wily.util.properties.AttributeListing;

/**
 * When the traced call finishes, populates the consumer or producer details from its return
 * value and its first parameter.
 */
public class MQJmsSessionTracer extends ASingleInstanceTracerFactory {

	private ReentrancyLevel fReEntryLeveL;

	public MQJmsSessionTracer(IAgent agent, AttributeListing attributeListing, ProbeIdentification probeIdentification, Object sample) {
		super(agent, attributeListing, probeIdentification, sample);
		// Computed once from a kNone default, so each reentrancy query returns this stored value.
		fReEntryLeveL = this.calculateReentrancyLevel(ReentrancyLevel.kNone);
	}

	@Override
	public void ITracer_startTrace(int tracerIndex, InvocationData data) {

	}

	@Override
	public void ITracer_finishTrace(int tracerIndex, InvocationData data) {
		// Read only at finish, since the return value exists only after the call returns.
		Object msgConsumerOrProducer = data.getInvocationReturnValueAsObject();
		Object jmsDestination = data.getInvocationParameterAsObject(0);
		CAMQUtils.populateConsumerOrProducerDetails(msgConsumerOrProducer,jmsDestination);
	}

	@Override
	public ReentrancyLevel ITracerFactory_getReentrancyLevel() {
		return fReEntryLeveL;
	}

	@Override
	public boolean ITracerFactory_isShutoff() {
		return false;
	}

}
