// Stand-in for the agent host (stubs/): a transaction element of a blame point.
package com.wily.introscope.agent.trace.cas;

public interface IBlameTransactionElement extends ITransactionElement {
}
