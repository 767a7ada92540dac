// Stand-in for the agent host (stubs/): a transaction's element for one traced call.
package com.wily.introscope.agent.trace.cas;

public interface ITransactionElement {
}
