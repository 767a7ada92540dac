// Stand-in for IBM MQ classes for Java (stubs/): the connection under a queue manager object, with its
// connection properties.
package com.ibm.mq;

import java.util.Hashtable;

public class MQManagedConnectionJ11 {
    private final Hashtable<Object, Object> properties;
    private final MQSESSION session;
    private final String qmgrName;

    public MQManagedConnectionJ11(String qmgrName, Hashtable<Object, Object> properties, MQSESSION session) {
        this.qmgrName = qmgrName;
        this.properties = properties;
        this.session = session;
        session.mqManCon = this;
    }
}
