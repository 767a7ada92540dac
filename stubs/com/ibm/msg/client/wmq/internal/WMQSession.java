// Stand-in for IBM MQ JMS (stubs/): the provider's session, whose own receiving consumer shadow
// is its first anonymous class (WMQSession$1).
package com.ibm.msg.client.wmq.internal;

import com.ibm.msg.client.wmq.common.internal.WMQDestination;

public class WMQSession {

    public static WMQSyncConsumerShadow createConsumerShadow(Object jmsProps, WMQDestination destination) {
        return new WMQSyncConsumerShadow(jmsProps, destination) {
        };
    }
}
