// Stand-in for IBM MQ JMS (stubs/): the shadow of a consumer that receives.
package com.ibm.msg.client.wmq.internal;

import com.ibm.msg.client.wmq.common.internal.WMQDestination;

public class WMQSyncConsumerShadow extends WMQConsumerShadow {

    public WMQSyncConsumerShadow(Object jmsProps, WMQDestination destination) {
        super(jmsProps, destination);
    }
}
