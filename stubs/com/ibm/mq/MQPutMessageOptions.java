// Stand-in for IBM MQ classes for Java (stubs/): the options of a put.
package com.ibm.mq;

public class MQPutMessageOptions {
    public int options;
    public int recordFields;
}
