// Stand-in for the agent host (stubs/): a cross-process correlation id: a new one for an outgoing
// call, or one read from an incoming message.
package com.wily.introscope.agent.transactiontrace;

import java.util.UUID;

public class CorrelationId {
    private final String id;

    public CorrelationId() {
        this(UUID.randomUUID().toString().replace("-", "").toUpperCase(), false);
    }

    public CorrelationId(String id, boolean incoming) {
        this.id = id;
    }

    public String getOutgoingCorrelationIdStrippedForHeader() {
        return id;
    }
}
