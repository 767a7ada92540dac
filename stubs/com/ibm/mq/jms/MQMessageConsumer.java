// Stand-in for IBM MQ JMS (stubs/): the application's consumer, over the provider's consumer, and
// the listener wrapper through which messages reach an application's listener.
package com.ibm.mq.jms;

import com.ibm.msg.client.jms.internal.JmsMessageConsumerImpl;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;

public class MQMessageConsumer {
    private final JmsMessageConsumerImpl commonConsumer;

    MQMessageConsumer(JmsMessageConsumerImpl commonConsumer) {
        this.commonConsumer = commonConsumer;
    }

    public String getStringProperty(String name) {
        return commonConsumer.getStringProperty(name);
    }

    /** The oldest message of the queue, or null when it is empty. */
    public Message receive() throws JMSException {
        return commonConsumer.receive();
    }

    public static class FacadeMessageListener implements MessageListener {
        private final MessageListener listener;

        public FacadeMessageListener(MessageListener listener) {
            this.listener = listener;
        }

        public void onMessage(Message message) {
            listener.onMessage(message);
        }
    }
}
