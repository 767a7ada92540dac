/*
 * Checks how MQNameFormatter expands the {hostname}, {queuemanager}, {destinationtype} and
 * {destinationname} placeholders of a metric name for each kind of MQ and JMS object that can be
 * traced. It covers queues, dynamic queues, topics, distribution lists, processes, managed client
 * and bindings connections, JMS sessions, consumer shadows and message listeners. Unresolved parts
 * fall back to Unknown values. Results are cached in the InvocationData: known values are kept,
 * unknown ones are looked up again, and a null name falls back to class and method.
 */
package com.ca.apm.agent.extension.mq;

import static com.ca.apm.agent.extension.mq.StandInHost.tracer;
import static org.junit.jupiter.api.Assertions.assertEquals;

import appserver.MDBWrapper;
import com.ca.apm.agent.extension.mq.nameformatter.MQNameFormatter;
import com.ca.apm.agent.extension.mq.tracer.QueueVOCacheTracer;
import com.ca.apm.agent.extension.mq.tracer.hc2.MQPutTransactionTracer;
import com.ibm.mq.MQDestination;
import com.ibm.mq.MQDistributionList;
import com.ibm.mq.MQDistributionListItem;
import com.ibm.mq.MQManagedConnectionJ11;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.MQSESSION;
import com.ibm.mq.MQSESSIONClient;
import com.ibm.mq.StandInQueueManager;
import com.ibm.mq.connector.inbound.MessageEndpointWrapper;
import com.ibm.mq.jms.MQConnectionConsumer;
import com.ibm.mq.jms.MQMessageConsumer;
import com.ibm.mq.jms.MQQueueSession;
import com.ibm.mq.jms.MQSession;
import com.ibm.mq.jms.MQTopicSession;
import com.ibm.mq.jms.MQXAQueueSession;
import com.ibm.mq.jms.MQXASession;
import com.ibm.mq.jms.MQXATopicSession;
import com.ibm.msg.client.jms.internal.JmsConnectionImpl;
import com.ibm.msg.client.wmq.common.internal.WMQDestination;
import com.ibm.msg.client.wmq.internal.WMQAsyncConsumerShadow;
import com.ibm.msg.client.wmq.internal.WMQSession;
import com.ibm.msg.client.wmq.internal.WMQSyncConsumerShadow;
import com.wily.introscope.agent.trace.InvocationData;
import org.junit.jupiter.api.Test;

import javax.jms.Message;
import java.net.InetAddress;
import java.util.Hashtable;

/** MQNameFormatter for every class key of MonitoredClassFactory. */
class MQNameFormatterTest {
    /**
     * Metric name template with all four placeholders; format(Object, ...) uses it.
     */
    static final String NAME = "MQ|{hostname}|{queuemanager}|{destinationtype}|{destinationname}";
    static final String KNOWN = "MQ|namehost|NAMEQM|";
    /**
     * Expected prefix when host and manager resolve to namehost and NAMEQM but the destination
     * cannot be resolved.
     */
    static final String UNKNOWN_DESTINATION = KNOWN + "UnknownDestination in NAMEQM hosted on namehost|";

    /**
     * Each call builds a new formatter on the shared agent, so anything reused between calls must
     * live in the InvocationData or in shared state, not in the formatter.
     */
    static String format(String name, InvocationData data) throws Exception {
        return new MQNameFormatter(StandInHost.agent()).INameFormatter_format(name, data);
    }

    /**
     * The object's own class name becomes the class key of the InvocationData, which is how the
     * formatter chooses its rule for that kind of object.
     */
    static String format(Object object, Object... parameters) throws Exception {
        return format(NAME, new InvocationData(object.getClass().getName(), "call", object, parameters));
    }

    @Test
    void expandsThePlaceholdersForEveryMonitoredClass() throws Exception {
        StandInHost.profile("introscope.agent.mq.crossprocesstracing.enabled=true");
        final MQQueueManager qm = StandInHost.connect(StandInQueueManager.define("NAMEQM", "namehost", 1701, "CH").local("Q").local("Topics.IN").model("MODEL"));
        JmsConnectionImpl connection = new JmsConnectionImpl("namehost", 1701, "CH");
        Object topic = new InvocationData("com.ibm.mq.MQQueueManager", "accessTopic", qm, "PRICES", null, 2, 0)
                .run(() -> qm.accessTopic("PRICES", null, 2, 0), tracer(QueueVOCacheTracer.class));
        final MQQueue queue = qm.accessQueue("Q", 16);
        final MQMessage put = new MQMessage();
        // A traced put places a message on Q, which the JMS consumer below receives for the
        // listener cases at the end.
        new InvocationData("com.ibm.mq.MQQueue", "put", queue, put).run(() -> { queue.put(put); return null; }, tracer(MQPutTransactionTracer.class));
        Message message = new MQQueueSession(connection).createConsumer(new com.ibm.mq.jms.MQQueue("Q")).receive();
        Hashtable<Object, Object> client = new Hashtable<Object, Object>();
        // The colon in "mqhost:1415" appears as a dot in the expected names, e.g. mqhost.1415, so
        // the host string is sanitized for the metric path.
        client.put("hostname", "mqhost:1415");
        client.put("transport", "MQSeries Client");
        MQSESSIONClient clientSession = new MQSESSIONClient();
        MQManagedConnectionJ11 managedConnection = new MQManagedConnectionJ11("NAMEQM", client, clientSession);
        Hashtable<Object, Object> bindings = new Hashtable<Object, Object>();
        bindings.put("transport", "MQSeries Bindings");
        MQSESSION bindingsSession = new MQSESSION();
        new MQManagedConnectionJ11("NAMEQM", bindings, bindingsSession);
        String queues = KNOWN + "Queues in NAMEQM hosted on namehost|";

        assertEquals(queues + "Q", format(qm, "Q", 16));
        // Opening a model queue with a dynamic name prefix is named under "Dynamic Queues" rather
        // than after the model or generated name.
        assertEquals(queues + "Dynamic Queues", format(qm, "MODEL", 16, null, "DYN.*", null));
        assertEquals(queues + "Q", format(queue));
        assertEquals(queues + "Topics.IN", format(qm.accessQueue("Topics.IN", 16)));
        assertEquals(queues + "Dynamic Queues", format(qm.accessQueue("MODEL", 16)));
        // An MQDestination built directly resolves nothing, so every part falls back to its
        // Unknown value.
        assertEquals("MQ|UnknownHost|UnknownQueueManager|UnknownDestination in UnknownQueueManager hosted on UnknownHost|UnknownQueue",
                format(new MQDestination(qm, "Q", 16, 1)));
        assertEquals(KNOWN + "Topics in NAMEQM hosted on namehost|PRICES", format(topic));
        assertEquals(queues + "DistributionList", format(new MQDistributionList(qm, new MQDistributionListItem[0], 16, null)));
        // A process opened on the manager resolves host and manager, but has no queue destination.
        assertEquals(UNKNOWN_DESTINATION + "UnknownQueue", format(qm.accessProcess("P", 32)));
        String managed = "MQ|mqhost.1415|NAMEQM|UnknownDestination in NAMEQM hosted on mqhost.1415|UnknownQueue";
        assertEquals(managed, format(managedConnection));
        assertEquals(managed, format(clientSession));
        InvocationData bindingsCall = new InvocationData(MQSESSION.class.getName(), "call", bindingsSession);
        // For bindings the host slot uses the local host name, while the destination-type text
        // reads "hosted on localhost".
        String bindingsName = "MQ|" + InetAddress.getLocalHost().getHostName() + "|NAMEQM|UnknownDestination in NAMEQM hosted on localhost|UnknownQueue";
        assertEquals(bindingsName, format(NAME, bindingsCall));
        // A repeated format of the same call gives the same name, so a second pass does not change
        // the cached values.
        assertEquals(bindingsName, format(NAME, bindingsCall));
        // Each session kind resolves host and manager from its connection but has no destination
        // of its own.
        for (Object session : new Object[] { new MQSession(connection), new MQQueueSession(connection), new MQTopicSession(connection),
                new MQXASession(connection), new MQXAQueueSession(connection), new MQXATopicSession(connection) }) {
            assertEquals(UNKNOWN_DESTINATION + "UnknownQueue", format(session), session.getClass().getName());
        }
        assertEquals(UNKNOWN_DESTINATION + "Queues|Q", format(new WMQSyncConsumerShadow(connection, new WMQDestination("Q", 1, false))));
        assertEquals(UNKNOWN_DESTINATION + "PRICES", format(new WMQAsyncConsumerShadow(connection, new WMQDestination("PRICES", 2, false))));
        assertEquals(UNKNOWN_DESTINATION + "Queues|Dynamic Queues", format(WMQSession.createConsumerShadow(connection, new WMQDestination("R", 1, true))));
        assertEquals(UNKNOWN_DESTINATION + "Queues|Q", format(new MQConnectionConsumer(connection, new com.ibm.mq.jms.MQQueue("Q"))));
        // Listener facades take the destination from the received message passed as the call's
        // parameter, which came from Q on NAMEQM.
        assertEquals(queues + "Q", format(new MQMessageConsumer.FacadeMessageListener(m -> { }), message));
        assertEquals(queues + "Q", format(new MQSession.FacadeMessageListener(m -> { }), message));
    }

    @Test
    void namesTheQueueOfAnApplicationServerSessionAndOfAnActivationSpecSession() throws Exception {
        StandInHost.profile();
        StandInQueueManager.define("NAMEQM", "namehost", 1701, "CH");
        JmsConnectionImpl connection = new JmsConnectionImpl("namehost", 1701, "CH");
        MQSession mdbSession = new MQSession(connection);
        // The session's listener is an MDBWrapper holding EVENTS, and the formatter reads the
        // queue from it.
        mdbSession.setMessageListener(new MDBWrapper(new com.ibm.mq.jms.MQQueue("EVENTS"), m -> { }));

        assertEquals(UNKNOWN_DESTINATION + "EVENTS", format(mdbSession));
        // A session created by an activation spec exposes its queue through the endpoint wrapper,
        // so ORDERS is named.
        assertEquals(UNKNOWN_DESTINATION + "ORDERS", format(MessageEndpointWrapper.activate(connection, new com.ibm.mq.jms.MQQueue("ORDERS"), m -> { })));
    }

    @Test
    void reusesCachedValuesRetriesUnknownOnesAndFallsBackToTheProbe() throws Exception {
        StandInHost.profile();
        MQQueueManager qm = StandInHost.connect(StandInQueueManager.define("CACHEDQM", "cachedhost", 1702, "CH"));
        InvocationData data = new InvocationData("com.ibm.mq.MQQueueManager", "accessQueue", qm, "Q", 16);
        // Values cached in the InvocationData before formatting: a known host and an unknown
        // manager.
        data.put("{hostname}", "earlier");
        data.put("{queuemanager}", "UnknownQueueManager");
        // The cached host "earlier" wins over the real one, but the cached UnknownQueueManager is
        // looked up again and resolves to CACHEDQM.
        assertEquals("earlier|CACHEDQM", format("{hostname}|{queuemanager}", data));
        // The looked-up manager replaces the unknown value in the InvocationData cache.
        assertEquals("CACHEDQM", data.get("{queuemanager}"));
        // A null name makes the formatter return the class name and method joined by "|".
        assertEquals("com.example.Service|call", format(null, new InvocationData("com.example.Service", "call", qm)));

        Hashtable<Object, Object> notYetUp = new Hashtable<Object, Object>();
        notYetUp.put("hostname", "laterhost");
        notYetUp.put("port", Integer.valueOf(1704));
        // laterhost:1704 has no manager defined yet, so this lookup cannot resolve the name; its
        // result is ignored.
        format("{queuemanager}", new InvocationData("com.ibm.mq.MQManagedConnectionJ11", "call", new MQManagedConnectionJ11("", notYetUp, new MQSESSIONClient())));
        MQQueueManager later = StandInHost.connect(StandInQueueManager.define("LATERQM", "laterhost", 1704, "CH"));
        // Once LATERQM is up, it is found, so the earlier failed lookup did not leave the manager
        // stuck as unknown.
        assertEquals("LATERQM", format("{queuemanager}", new InvocationData("com.ibm.mq.MQQueueManager", "accessQueue", later, "Q", 16)));
    }
}
