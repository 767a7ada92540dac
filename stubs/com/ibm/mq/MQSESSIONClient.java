// Stand-in for IBM MQ classes for Java (stubs/): the session of a client connection.
package com.ibm.mq;

public class MQSESSIONClient extends MQSESSION {
}
