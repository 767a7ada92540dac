// Stand-in for the IBM MQ resource adapter (stubs/): the exception listener it sets on the
// connection of an activation spec, holding the spec's destination.
package com.ibm.mq.connector.inbound;

import com.ibm.mq.jms.MQQueue;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;

class ActivationSpecExceptionListener implements ExceptionListener {
    private final MQQueue theDestination;

    ActivationSpecExceptionListener(MQQueue theDestination) {
        this.theDestination = theDestination;
    }

    /** The in-memory queue manager never breaks a connection, so there is no delivery to restart. */
    public void onException(JMSException exception) {
    }
}
