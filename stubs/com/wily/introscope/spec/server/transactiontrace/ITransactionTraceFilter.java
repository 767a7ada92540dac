// Stand-in for the agent host (stubs/): a transaction trace filter set from the server.
package com.wily.introscope.spec.server.transactiontrace;

public interface ITransactionTraceFilter {
}
