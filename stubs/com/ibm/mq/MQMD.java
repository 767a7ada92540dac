// Stand-in for IBM MQ classes for Java (stubs/): the message descriptor.
package com.ibm.mq;

import java.util.GregorianCalendar;

public class MQMD {
    public int report;
    public int messageType = 8;
    public int expiry = -1;
    public int feedback;
    public int persistence;
    public String format = "        ";
    public byte[] messageId = new byte[24];
    public byte[] correlationId = new byte[24];
    public String replyToQueueName = "";
    public String userId = "";
    public GregorianCalendar putDateTime;
}
