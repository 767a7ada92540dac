// Stand-in for IBM MQ classes for Java (stubs/): one queue of a distribution list, with the ids of the
// message put to it.
package com.ibm.mq;

public class MQDistributionListItem {
    public String queueName;
    public String queueManagerName = "";
    public byte[] messageId = new byte[24];
    public byte[] correlationId = new byte[24];
}
