// Stand-in for IBM MQ JMS (stubs/): what every consumer shadow holds: the connection's properties
// and the destination. Only its subclasses are made.
package com.ibm.msg.client.wmq.internal;

import com.ibm.msg.client.wmq.common.internal.WMQDestination;

public abstract class WMQConsumerShadow {
    private final Object jmsProps;
    private final WMQDestination destination;

    WMQConsumerShadow(Object jmsProps, WMQDestination destination) {
        this.jmsProps = jmsProps;
        this.destination = destination;
    }
}
