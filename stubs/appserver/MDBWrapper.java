// Stand-in for an application server (stubs/): the listener it sets on a session to hand the
// session's messages to a message-driven bean that listens on a destination.
package appserver;

import javax.jms.Destination;
import javax.jms.Message;
import javax.jms.MessageListener;

public class MDBWrapper implements MessageListener {
    private final Destination jmsDest;
    private final MessageListener bean;

    public MDBWrapper(Destination jmsDest, MessageListener bean) {
        this.jmsDest = jmsDest;
        this.bean = bean;
    }

    public void onMessage(Message message) {
        bean.onMessage(message);
    }
}
