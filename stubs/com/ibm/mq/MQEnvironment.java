// Stand-in for IBM MQ classes for Java (stubs/): the client connection defaults.
package com.ibm.mq;

public class MQEnvironment {
    public static String hostname;
    public static int port = 1414;
    public static String channel;
}
