// Stand-in for IBM MQ classes for Java (stubs/): an MQ call that failed, with its reason code.
package com.ibm.mq;

@SuppressWarnings("serial")
public class MQException extends Exception {
    public int completionCode;
    public int reasonCode;

    public MQException(int completionCode, int reasonCode, Object source) {
        super("MQ call failed: completion code " + completionCode + ", reason " + reasonCode);
        this.completionCode = completionCode;
        this.reasonCode = reasonCode;
    }
}
