// Stand-in for IBM MQ classes for Java (stubs/): the session of a bindings connection.
package com.ibm.mq;

public class MQSESSION {
    MQManagedConnectionJ11 mqManCon;
}
