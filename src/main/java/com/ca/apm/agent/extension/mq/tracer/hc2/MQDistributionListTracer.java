/*
 * At trace start, reads the distribution list items of the invoked object and joins each item's
 * trimmed queue name into a comma-separated string. The string is stored in the invocation data
 * under "DistributonList". The tracer then registers itself as the parameter callback and
 * delegates to the backend tracer start. When parameters are gathered, the stored string is copied
 * into the "ATTR_DistributionList_Queues" parameter.
 */
package com.ca.apm.agent.extension.mq.tracer.hc2;

import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.ca.apm.agent.extension.mq.tracer.MQTransactionTracerUtil;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.IInvocationDataParameterCallback;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.introscope.agent.trace.hc2.BackendTracer;
import com.wily.util.properties.AttributeListing;

import java.util.Map;

public class MQDistributionListTracer extends BackendTracer implements IInvocationDataParameterCallback {

	public MQDistributionListTracer(IAgent agent, AttributeListing attributes,
			ProbeIdentification identification,
			Object firstTimeGenerationParameters) {
		super(agent, attributes, identification, firstTimeGenerationParameters);
	}

	@Override
	public void ITracer_startTrace(int tracerIndex, InvocationData invocationData) {
		String queuename = null;

		Object objectThis = invocationData.getInvocationObject();
		Object[] distributionList = MQTransactionTracerUtil.getDistributionListItems(objectThis);

		try {
			String queuenames = "";
			// Items whose queue name is null are skipped; e.g. names "Q1 " and "Q2" build
			// "Q1,Q2,", which becomes "Q1,Q2" once the trailing comma is dropped. If the item
			// array is null, the length access throws and the catch only logs, so nothing is
			// stored.
			for(int i=0; i < distributionList.length; i++) {
				queuename = MQTransactionTracerUtil.getDistributionItemQueueName(objectThis,distributionList[i]);
				if (queuename != null) {
					queuenames +=  queuename.trim().concat(",");
				}
			}
			// Drop the trailing comma
			queuenames = ((queuenames != null) && (queuenames.length() != 0)) ? queuenames.substring(0, queuenames.length()-1) : queuenames;
			
			if (queuenames != null) {
				invocationData.put("DistributonList", queuenames);
			}

			if (queuenames != null) {
				if (MQPPLog.getLogger().isDebugEnabled(MQPPLog.getModule())) {
					MQPPLog.getLogger().debug(MQPPLog.getModule(), "MQDistributionListTracer:DistributionList:queuenames: " + queuenames);
				}
			}
			else{
				MQPPLog.getLogger().error(MQPPLog.getModule(), "MQDistributionListTracer:DistributionList:queuenames are not retrieved ");
			}
		} catch (Exception e) {
			MQPPLog.getLogger().warn(MQPPLog.getModule(), "MQDistributionListTracer:DistributionList:queuenames:Exception: " + e.getMessage());
			MQPPLog.getLogger().debug(e);
		}

		// Registering this tracer means addParameters later runs on the same invocation data that
		// holds the joined string.
		invocationData.setParameterCallback(this);
		super.ITracer_startTrace(tracerIndex, invocationData);
	}

	@Override
	public void IInvocationDataParameterCallback_addParameters(
			InvocationData data, Map parameters) {
		// The key must match the one written at start, spelling included; the value is absent when
		// an exception stopped the put.
		String strQueuenames = (String)data.get("DistributonList");

		if (strQueuenames != null) {
			parameters.put("ATTR_DistributionList_Queues", strQueuenames);
		}
	}
}
