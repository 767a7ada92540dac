// Stand-in for IBM MQ JMS (stubs/): a message with its headers, properties and session. The
// JMS_IBM_MQMD_* properties stand for descriptor fields, so an int property not set reads 0.
package com.ibm.msg.client.jms.internal;

import javax.jms.Destination;
import javax.jms.Message;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

public class JmsMessageImpl implements Message {
    JmsSessionImpl theSession;
    private final Map<String, Object> properties = new LinkedHashMap<String, Object>();
    private String messageId;
    private long timestamp;
    private String correlationId;
    private Destination replyTo;
    private Destination destination;
    private int deliveryMode = 2;
    private boolean redelivered;
    private String type;
    private long expiration;
    private long deliveryTime;
    private int priority = 4;

    JmsMessageImpl(JmsSessionImpl session) {
        theSession = session;
    }

    JmsMessageImpl copy() {
        return copyTo(new JmsMessageImpl(theSession));
    }

    JmsMessageImpl copyTo(JmsMessageImpl copy) {
        copy.properties.putAll(properties);
        copy.messageId = messageId;
        copy.timestamp = timestamp;
        copy.correlationId = correlationId;
        copy.replyTo = replyTo;
        copy.destination = destination;
        copy.deliveryMode = deliveryMode;
        copy.type = type;
        copy.expiration = expiration;
        copy.deliveryTime = deliveryTime;
        copy.priority = priority;
        return copy;
    }

    public String getJMSMessageID() { return messageId; }
    public void setJMSMessageID(String id) { messageId = id; }
    public long getJMSTimestamp() { return timestamp; }
    public void setJMSTimestamp(long time) { timestamp = time; }
    public byte[] getJMSCorrelationIDAsBytes() { return correlationId == null ? null : correlationId.getBytes(); }
    public void setJMSCorrelationIDAsBytes(byte[] id) { correlationId = id == null ? null : new String(id); }
    public void setJMSCorrelationID(String id) { correlationId = id; }
    public String getJMSCorrelationID() { return correlationId; }
    public Destination getJMSReplyTo() { return replyTo; }
    public void setJMSReplyTo(Destination to) { replyTo = to; }
    public Destination getJMSDestination() { return destination; }
    public void setJMSDestination(Destination to) { destination = to; }
    public int getJMSDeliveryMode() { return deliveryMode; }
    public void setJMSDeliveryMode(int mode) { deliveryMode = mode; }
    public boolean getJMSRedelivered() { return redelivered; }
    public void setJMSRedelivered(boolean again) { redelivered = again; }
    public String getJMSType() { return type; }
    public void setJMSType(String jmsType) { type = jmsType; }
    public long getJMSExpiration() { return expiration; }
    public void setJMSExpiration(long time) { expiration = time; }
    public long getJMSDeliveryTime() { return deliveryTime; }
    public void setJMSDeliveryTime(long time) { deliveryTime = time; }
    public int getJMSPriority() { return priority; }
    public void setJMSPriority(int value) { priority = value; }

    public void clearProperties() { properties.clear(); }
    public boolean propertyExists(String name) { return properties.containsKey(name); }
    public Object getObjectProperty(String name) { return properties.get(name); }
    public String getStringProperty(String name) { Object value = properties.get(name); return value == null ? null : value.toString(); }
    public boolean getBooleanProperty(String name) { return Boolean.valueOf(getStringProperty(name)).booleanValue(); }
    public byte getByteProperty(String name) { return Byte.parseByte(getStringProperty(name)); }
    public short getShortProperty(String name) { return Short.parseShort(getStringProperty(name)); }
    /**
     * A property that is not set reads 0 here, whereas the JMS Message contract throws
     * NumberFormatException, as the other numeric getters here do.
     */
    public int getIntProperty(String name) { return propertyExists(name) ? Integer.parseInt(getStringProperty(name)) : 0; }
    public long getLongProperty(String name) { return Long.parseLong(getStringProperty(name)); }
    public float getFloatProperty(String name) { return Float.parseFloat(getStringProperty(name)); }
    public double getDoubleProperty(String name) { return Double.parseDouble(getStringProperty(name)); }
    public Enumeration getPropertyNames() { return Collections.enumeration(properties.keySet()); }
    /**
     * Any object is taken here, whereas JMS allows only boxed primitives and String in
     * setObjectProperty and throws MessageFormatException for anything else.
     */
    public void setObjectProperty(String name, Object value) { properties.put(name, value); }
    public void setBooleanProperty(String name, boolean value) { properties.put(name, Boolean.valueOf(value)); }
    public void setByteProperty(String name, byte value) { properties.put(name, Byte.valueOf(value)); }
    public void setShortProperty(String name, short value) { properties.put(name, Short.valueOf(value)); }
    public void setIntProperty(String name, int value) { properties.put(name, Integer.valueOf(value)); }
    public void setLongProperty(String name, long value) { properties.put(name, Long.valueOf(value)); }
    public void setFloatProperty(String name, float value) { properties.put(name, Float.valueOf(value)); }
    public void setDoubleProperty(String name, double value) { properties.put(name, Double.valueOf(value)); }
    public void setStringProperty(String name, String value) { properties.put(name, value); }

    /**
     * Does nothing in this stub, whereas under JMS client acknowledgement this call acknowledges
     * the session's consumed messages.
     */
    public void acknowledge() { }
    public void clearBody() { }
    /**
     * Always null here, even for a text message, whereas JMS getBody returns the body, such as the
     * text of a TextMessage.
     */
    public <T> T getBody(Class<T> c) { return null; }
    public boolean isBodyAssignableTo(Class c) { return true; }
}
