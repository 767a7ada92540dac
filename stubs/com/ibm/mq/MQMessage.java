// Stand-in for IBM MQ classes for Java (stubs/): a message: descriptor, text body and named properties.
package com.ibm.mq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MQMessage extends MQMD {
    private final StringBuilder body = new StringBuilder();
    private final Map<String, Object> properties = new LinkedHashMap<String, Object>();
    private int readPosition;

    public void writeString(String text) {
        body.append(text);
    }

    /** Reads the rest of the body. */
    public String readLine() {
        // Returns all the unread body text in this stub. In MQ classes for Java, readLine converts
        // from the message's character set and stops at the first line end.
        String text = body.substring(readPosition);
        readPosition = body.length();
        return text;
    }

    public void setStringProperty(String name, String value) {
        properties.put(name, value);
    }

    public String getStringProperty(String name) throws MQException {
        if (!properties.containsKey(name)) {
            throw new MQException(2, 2471, this);
        }
        return (String) properties.get(name);
    }

    /** The names of the properties that match the name, or start with it when it ends in %. */
    public Enumeration<String> getPropertyNames(String name) {
        List<String> names = new ArrayList<String>();
        for (String property : properties.keySet()) {
            if (name.endsWith("%") ? property.startsWith(name.substring(0, name.length() - 1)) : property.equals(name)) {
                names.add(property);
            }
        }
        return Collections.enumeration(names);
    }

    MQMessage copy() {
        MQMessage copy = new MQMessage();
        copyTo(copy);
        return copy;
    }

    void copyTo(MQMessage target) {
        target.report = report;
        target.messageType = messageType;
        target.expiry = expiry;
        target.feedback = feedback;
        target.persistence = persistence;
        target.format = format;
        target.messageId = messageId.clone();
        target.correlationId = correlationId.clone();
        target.replyToQueueName = replyToQueueName;
        target.userId = userId;
        target.putDateTime = putDateTime;
        target.body.setLength(0);
        target.body.append(body);
        target.readPosition = 0;
        target.properties.clear();
        target.properties.putAll(properties);
    }
}
