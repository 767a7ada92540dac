// Stand-in for IBM MQ JMS (stubs/): the shadow of a consumer with a listener.
package com.ibm.msg.client.wmq.internal;

import com.ibm.msg.client.wmq.common.internal.WMQDestination;

public class WMQAsyncConsumerShadow extends WMQConsumerShadow {

    public WMQAsyncConsumerShadow(Object jmsProps, WMQDestination destination) {
        super(jmsProps, destination);
    }
}
