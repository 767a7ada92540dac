// Stand-in for IBM MQ classes for Java (stubs/): an int holder, as the reason code of the last call.
package com.ibm.mq.jmqi.handles;

public class Pint {
    public int x;
}
