// Stand-in for IBM MQ JMS (stubs/): the provider's destination: name, type (1 queue, 2 topic)
// and whether it is temporary.
package com.ibm.msg.client.wmq.common.internal;

public class WMQDestination {
    private final String name;
    private final Integer destType;
    private final Boolean isTemporary;

    public WMQDestination(String name, int destType, boolean temporary) {
        this.name = name;
        this.destType = Integer.valueOf(destType);
        this.isTemporary = Boolean.valueOf(temporary);
    }

    public String getName() {
        return name;
    }
}
