// Stand-in for IBM MQ JMS (stubs/): a connection to an in-memory queue manager, found by host
// name and port, with the connection settings its sessions, producers and consumers answer.
package com.ibm.msg.client.jms.internal;

import com.ibm.mq.MQException;
import com.ibm.mq.StandInQueueManager;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import java.util.HashMap;
import java.util.Map;

public class JmsConnectionImpl {
    final StandInQueueManager queueManager;
    private final Map<String, String> properties = new HashMap<String, String>();
    private ExceptionListenerProxy exceptionListenerProxy;

    public JmsConnectionImpl(String hostName, int port, String channel) throws MQException {
        queueManager = StandInQueueManager.at(hostName, port);
        properties.put("XMSC_WMQ_HOST_NAME", hostName);
        properties.put("XMSC_WMQ_PORT", String.valueOf(port));
        properties.put("XMSC_WMQ_CHANNEL", channel);
        properties.put("XMSC_WMQ_QUEUE_MANAGER", queueManager.name);
        properties.put("XMSC_WMQ_CONNECTION_MODE", "1");
    }

    /** The setting, or null when it is not set. */
    public String getStringProperty(String name) {
        return properties.get(name);
    }

    /**
     * The listener is kept but never called in this stub; in JMS it is called on connection
     * problems.
     */
    public void setExceptionListener(ExceptionListener listener) {
        exceptionListenerProxy = new ExceptionListenerProxy(listener);
    }

    /** Hands the connection's exceptions on to the application's listener. */
    static class ExceptionListenerProxy implements ExceptionListener {
        private final ExceptionListener eListener;

        ExceptionListenerProxy(ExceptionListener eListener) {
            this.eListener = eListener;
        }

        public void onException(JMSException exception) {
            eListener.onException(exception);
        }
    }
}
