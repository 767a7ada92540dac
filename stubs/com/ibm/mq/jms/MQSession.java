// Stand-in for IBM MQ JMS (stubs/): the application's session, over the provider's session.
package com.ibm.mq.jms;

import com.ibm.msg.client.jms.internal.JmsConnectionImpl;
import com.ibm.msg.client.jms.internal.JmsSessionImpl;

import javax.jms.Destination;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

/**
 * Unlike the IBM MQ class, which implements javax.jms.Session, this stub implements no JMS
 * interface and offers only the calls below.
 */
public class MQSession {
    private final JmsSessionImpl commonSess;

    MQSession(JmsSessionImpl commonSess) {
        this.commonSess = commonSess;
    }

    public MQSession(JmsConnectionImpl connection) {
        this(new JmsSessionImpl(connection));
    }

    public String getStringProperty(String name) {
        return commonSess.getStringProperty(name);
    }

    public TextMessage createTextMessage() {
        return commonSess.createTextMessage();
    }

    public MQQueue createQueue(String queueName) {
        return commonSess.createQueue(queueName);
    }

    public MQMessageProducer createProducer(Destination destination) {
        return new MQQueueSender(commonSess.createProducer(destination));
    }

    public MQMessageConsumer createConsumer(Destination destination) {
        return new MQQueueReceiver(commonSess.createConsumer(destination));
    }

    /** The session's messages go to the listener, through the session's wrapper. */
    public void setMessageListener(MessageListener listener) {
        commonSess.setMessageListener(new FacadeMessageListener(listener));
    }

    /** The wrapper through which messages reach a session's listener. */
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
