// Stand-in for IBM MQ JMS (stubs/): a text message.
package com.ibm.msg.client.jms.internal;

import javax.jms.TextMessage;

public class JmsTextMessageImpl extends JmsMessageImpl implements TextMessage {
    private String text;

    JmsTextMessageImpl(JmsSessionImpl session) {
        super(session);
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void clearBody() {
        text = null;
    }

    JmsMessageImpl copy() {
        JmsTextMessageImpl copy = new JmsTextMessageImpl(theSession);
        copy.text = text;
        return copyTo(copy);
    }
}
