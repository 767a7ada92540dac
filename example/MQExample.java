/*
 * Runs the MQ extension against an in-process agent and queue manager and prints what it records.
 * main registers a StandInAgent, starts MQAgentService, prints the TraceProperties it set and
 * defines queue manager QM1. It then runs MQ puts, put1, a model-queue open, a topic open, a
 * distribution-list put and gets, drains SYSTEM.ADMIN.ACTIVITY.QUEUE, and calls runJms, runNames
 * and runReceiveFrontend in turn before dumping agent.metrics. Each traced call goes through
 * trace, which clears the agent's transaction parameters and error snapshots, runs the call inside
 * the tracers built by tracer, and prints what they left. The static agent field is assigned first
 * in main and read by tracer and trace, so neither works before it is set.
 */
import appserver.MDBWrapper;
import com.ca.apm.agent.extension.mq.metrics.ActivityReportMetric;
import com.ca.apm.agent.extension.mq.nameformatter.MQNameFormatter;
import com.ca.apm.agent.extension.mq.service.MQAgentService;
import com.ca.apm.agent.extension.mq.tracer.MethodThrewErrorFlagReportingTracer;
import com.ca.apm.agent.extension.mq.tracer.QueueVOCacheTracer;
import com.ca.apm.agent.extension.mq.tracer.TraceProperties;
import com.ca.apm.agent.extension.mq.tracer.hc2.JMSAsyncMessageAggregator;
import com.ca.apm.agent.extension.mq.tracer.hc2.JMSMessageConsumerTracer;
import com.ca.apm.agent.extension.mq.tracer.hc2.JMSReceiveTransactionTracer;
import com.ca.apm.agent.extension.mq.tracer.hc2.JMSSendTransactionTracer;
import com.ca.apm.agent.extension.mq.tracer.hc2.MQDistributionListTracer;
import com.ca.apm.agent.extension.mq.tracer.hc2.MQGetTransactionTracer;
import com.ca.apm.agent.extension.mq.tracer.hc2.MQJmsSessionTracer;
import com.ca.apm.agent.extension.mq.tracer.hc2.MQPutTransactionTracer;
import com.ca.apm.agent.extension.mq.tracer.hc2.MQReceiveFrontendAggregator;
import com.ca.apm.agent.extension.mq.tracer.hc2.MQReceiveFrontendTracer;
import com.ibm.mq.MQDistributionList;
import com.ibm.mq.MQDistributionListItem;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.StandInQueueManager;
import com.ibm.mq.connector.inbound.MessageEndpointWrapper;
import com.ibm.mq.jms.MQConnectionConsumer;
import com.ibm.mq.jms.MQMessageConsumer;
import com.ibm.mq.jms.MQMessageProducer;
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
import com.wily.introscope.agent.AgentShim;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.StandInAgent;
import com.wily.introscope.agent.trace.ITracer;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.introscope.agent.trace.hc2.BackendTracer;
import com.wily.util.properties.AttributeListing;

import javax.jms.Message;
import javax.jms.TextMessage;
import java.io.File;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.Callable;

/**
 * The start: does the agent host's part for the extension. It registers the stand-in agent with
 * the profile given as the first argument, starts MQAgentService as the host starts a dynamic
 * service, defines an in-memory queue manager, runs the application's MQ calls through the
 * tracers the host would attach to them, and prints what the host received.
 */
public class MQExample {
    /**
     * Template with five placeholders. It is the name of every tracer built by tracer(Class), and
     * runNames formats it once per monitored class.
     */
    static final String RESOURCE = "MQ|{hostname}|{queuemanager}|{destinationtype}|{destinationname}";
    /**
     * Assigned at the start of main. tracer passes it to each tracer's constructor, and trace
     * reads and clears its transactionParameters and errorSnapshots.
     */
    static StandInAgent agent;

    public static void main(String[] args) throws Exception {
        // The profile comes from the first argument, or from example/profile.properties resolved
        // against the working directory when no argument is given.
        agent = new StandInAgent(new File(args.length > 0 ? args[0] : "example/profile.properties"));
        AgentShim.register(agent);
        // The service is started with an empty map, and the settings printed next are read only
        // after this call returns.
        new MQAgentService().IAgentService_startService(agent, new HashMap<Object, Object>());

        System.out.println("== Settings as MQAgentService set them up");
        System.out.println("cross-process tracing:   " + TraceProperties.shouldTraceMQCPT());
        System.out.println("SYSVIEW tracing:         " + TraceProperties.shouldTraceMQSYSVIEW());
        System.out.println("header insertion:        " + TraceProperties.shouldInsertIntoMQHeader());
        System.out.println("header read:             " + TraceProperties.shouldReadFromMQHeader());
        System.out.println("QM connection:           " + TraceProperties.mqQueueManagerConnection);
        System.out.println("custom correlation:      " + TraceProperties.shouldDoCustomCorrelation());
        System.out.println("max CPT connections:     " + TraceProperties.queueManagerMaxConnectionsForCrossProcess);
        System.out.println("QM names map size:       " + TraceProperties.queueManagerNamesMapSize);
        // The returned list is discarded, so the call is made for its effect before
        // excludeQMQueuesRegexMap is printed.
        TraceProperties.getExcludedQueuesList();
        System.out.println("excluded queues by QM:   " + TraceProperties.excludeQMQueuesRegexMap);

        // QM1 at localhost:1414 on channel APP.SVRCONN gets five local queues, an alias resolving
        // to APP.ORDERS, a remote queue and a model queue. The connection table below gives the
        // same host, port and channel.
        StandInQueueManager.define("QM1", "localhost", 1414, "APP.SVRCONN").local("APP.ORDERS").local("APP.INVOICES")
                .local("APP.EMPTY").local("APP.EVENTS").local("PRIVATE.AUDIT").alias("APP.ORDERS.ALIAS", "APP.ORDERS").remote("APP.REMOTE")
                .model("APP.MODEL");
        Hashtable<Object, Object> connection = new Hashtable<Object, Object>();
        connection.put("hostname", "localhost");
        connection.put("port", Integer.valueOf(1414));
        connection.put("channel", "APP.SVRCONN");
        final MQQueueManager qm = new MQQueueManager("", connection);

        // There is one put each to a local queue, an alias, a remote queue and a queue outside the
        // APP prefix, all traced by BackendTracer and MQPutTransactionTracer. print runs after the
        // traced put, so the descriptor fields it shows are those left once the tracers have
        // finished.
        for (String queueName : new String[] { "APP.ORDERS", "APP.ORDERS.ALIAS", "APP.REMOTE", "PRIVATE.AUDIT" }) {
            final MQQueue queue = qm.accessQueue(queueName, 16);
            final MQMessage message = message("order for " + queueName);
            message.feedback = 0;
            trace("MQQueue.put to " + queueName, new InvocationData("com.ibm.mq.MQQueue", "put", queue, message),
                    () -> { queue.put(message); return null; }, tracer(BackendTracer.class), tracer(MQPutTransactionTracer.class));
            print(message);
            // After every put the handshake status is set to on with the monitor-list-not-set
            // message. The metrics kept by the agent are printed at the end of main.
            ActivityReportMetric.getInstance().setMetric(ActivityReportMetric.VALUE_STATUS_ID_ACTIVITYREPORT_ON,
                    ActivityReportMetric.VALUE_STATUS_MESSAGE_MQMONITORLIST_NOT_SET);
        }

        final MQMessage put1Message = message("put1 order");
        // put1 opens the queue by name inside the call, so there is no MQQueue object to record.
        // The InvocationData carries the queue name, the message and an options object as the
        // call's arguments.
        trace("MQQueueManager.put1 to APP.ORDERS",
                new InvocationData("com.ibm.mq.MQQueueManager", "put1", qm, "APP.ORDERS", put1Message, new MQPutMessageOptions()),
                () -> { qm.put1("APP.ORDERS", put1Message, new MQPutMessageOptions()); return null; },
                tracer(BackendTracer.class), tracer(MQPutTransactionTracer.class));
        print(put1Message);

        // Opening the model queue with the APP.DYN.* name gives a dynamic queue. trace hands back
        // the call's result, so the cast yields the MQQueue whose name is printed next and which
        // runNames uses again.
        final MQQueue dynamic = (MQQueue) trace("MQQueueManager.accessQueue on model APP.MODEL",
                new InvocationData("com.ibm.mq.MQQueueManager", "accessQueue", qm, "APP.MODEL", Integer.valueOf(16), null, "APP.DYN.*", null),
                () -> qm.accessQueue("APP.MODEL", 16, null, "APP.DYN.*", null),
                tracer(BackendTracer.class), tracer(QueueVOCacheTracer.class));
        final MQMessage dynamicMessage = message("reply");
        trace("MQQueue.put to dynamic queue " + dynamic.name, new InvocationData("com.ibm.mq.MQQueue", "put", dynamic, dynamicMessage),
                () -> { dynamic.put(dynamicMessage); return null; }, tracer(BackendTracer.class), tracer(MQPutTransactionTracer.class));
        print(dynamicMessage);
        // The topic object is dropped here, and runNames opens PRICES again to get one to format.
        trace("MQQueueManager.accessTopic PRICES", new InvocationData("com.ibm.mq.MQQueueManager", "accessTopic", qm, "PRICES", null, 2, 0),
                () -> qm.accessTopic("PRICES", null, 2, 0), tracer(BackendTracer.class), tracer(QueueVOCacheTracer.class));

        // The list has two items, so one put reaches both APP.ORDERS and APP.INVOICES.
        // MQDistributionListTracer takes BackendTracer's place for this call.
        MQDistributionListItem[] items = { item("APP.ORDERS"), item("APP.INVOICES") };
        final MQDistributionList list = new MQDistributionList(qm, items, 16, null);
        final MQMessage listMessage = message("order for a distribution list");
        final MQPutMessageOptions listOptions = new MQPutMessageOptions();
        trace("MQDistributionList.put to APP.ORDERS, APP.INVOICES",
                new InvocationData("com.ibm.mq.MQDistributionList", "put", list, listMessage, listOptions),
                () -> { list.put(listMessage, listOptions); return null; },
                tracer(MQDistributionListTracer.class), tracer(MQPutTransactionTracer.class));

        // Nothing in main is put to APP.EMPTY, so its get can end in MQException. When it does,
        // trace prints the parameters and any error snapshots in its finally block before the
        // catch below reports the reason code, and both error-flag tracers see the failed call.
        for (String queueName : new String[] { "APP.ORDERS", "APP.EMPTY" }) {
            final MQQueue queue = qm.accessQueue(queueName, 1);
            final MQMessage received = new MQMessage();
            try {
                // The two MethodThrewErrorFlagReportingTracer classes share a simple name, so the
                // hc2 one is written fully qualified.
                trace("MQQueue.get from " + queueName, new InvocationData("com.ibm.mq.MQQueue", "get", queue, received),
                        () -> { queue.get(received); return null; }, tracer(BackendTracer.class), tracer(MQGetTransactionTracer.class),
                        tracer(MethodThrewErrorFlagReportingTracer.class),
                        tracer(com.ca.apm.agent.extension.mq.tracer.hc2.MethodThrewErrorFlagReportingTracer.class));
                print(received);
            } catch (MQException e) {
                System.out.println("  the application got reason " + e.reasonCode);
            }
        }

        // The loop has no exit condition and ends only when get throws, as it does once the queue
        // is empty. hex prints each entry's correlation id as 48 hex digits.
        System.out.println("== On SYSTEM.ADMIN.ACTIVITY.QUEUE");
        MQQueue activity = qm.accessQueue("SYSTEM.ADMIN.ACTIVITY.QUEUE", 1);
        try {
            while (true) {
                MQMessage dummy = new MQMessage();
                activity.get(dummy);
                System.out.println("  correlation id " + hex(dummy.correlationId) + ": " + dummy.readLine());
            }
        } catch (MQException e) {
            System.out.println("  (no more messages: reason " + e.reasonCode + ")");
        }

        // The JMS calls, the metric names and the receive front end run in this order against the
        // same QM1 definition.
        runJms();
        runNames(qm, dynamic);
        runReceiveFrontend(qm);
        System.out.println("== Metrics (the handshake status under Health)");
        // agent.metrics is never cleared in this class, so it holds what was recorded over the
        // whole run.
        for (java.util.Map.Entry<String, Object> metric : agent.metrics.entrySet()) {
            System.out.println("  " + metric.getKey() + " = " + metric.getValue());
        }
        // System.exit stops the JVM even if a non-daemon thread is still alive.
        System.exit(0);
    }

    /** The resource name above formatted by MQNameFormatter for a call on each monitored class. */
    static void runNames(final MQQueueManager qm, MQQueue dynamic) throws Exception {
        System.out.println("== Metric names of " + RESOURCE);
        // A JMS connection to QM1's host, port and channel, shared by the session and consumer
        // objects built below.
        JmsConnectionImpl connection = new JmsConnectionImpl("localhost", 1414, "APP.SVRCONN");
        com.ibm.mq.jms.MQQueue orders = new com.ibm.mq.jms.MQQueue("APP.ORDERS");
        Hashtable<Object, Object> properties = new Hashtable<Object, Object>();
        // Host and port arrive as one hostname string for the client transport, while the bindings
        // table further down has no hostname at all.
        properties.put("hostname", "mqhost:1415");
        properties.put("transport", "MQSeries Client");
        com.ibm.mq.MQSESSIONClient client = new com.ibm.mq.MQSESSIONClient();
        com.ibm.mq.MQManagedConnectionJ11 managedConnection = new com.ibm.mq.MQManagedConnectionJ11("QM1", properties, client);
        Hashtable<Object, Object> bindings = new Hashtable<Object, Object>();
        bindings.put("transport", "MQSeries Bindings");
        com.ibm.mq.MQSESSION session = new com.ibm.mq.MQSESSION();
        new com.ibm.mq.MQManagedConnectionJ11("QM1", bindings, session);
        // The topic is opened under QueueVOCacheTracer alone, without trace's printing, to get a
        // topic object for the table's put row.
        Object topic = new InvocationData("com.ibm.mq.MQQueueManager", "accessTopic", qm, "PRICES", null, 2, 0)
                .run(() -> qm.accessTopic("PRICES", null, 2, 0), tracer(QueueVOCacheTracer.class));
        // A message is put to APP.EVENTS and then received through JMS. This gives the delivered
        // Message that the two onMessage rows pass as their argument.
        final MQQueue events = qm.accessQueue("APP.EVENTS", 16);
        final MQMessage event = message("event");
        new InvocationData("com.ibm.mq.MQQueue", "put", events, event).run(() -> { events.put(event); return null; },
                tracer(MQPutTransactionTracer.class));
        Message delivered = new MQQueueSession(connection).createConsumer(new com.ibm.mq.jms.MQQueue("APP.EVENTS")).receive();
        WMQDestination wmqOrders = new WMQDestination("APP.ORDERS", 1, false);
        MQSession mdbSession = new MQSession(connection);
        // The MDBWrapper listener is set before mdbSession appears in the table as a
        // createConsumer target.
        mdbSession.setMessageListener(new MDBWrapper(new com.ibm.mq.jms.MQQueue("APP.EVENTS"), m -> { }));

        // Each row holds a target object, a method name and that method's arguments. Only the
        // accessQueue and onMessage rows carry arguments; the rest pass an empty array.
        Object[][] calls = {
            { qm, "accessQueue", new Object[] { "APP.ORDERS", 16 } },
            { qm, "accessQueue", new Object[] { "APP.MODEL", 16, null, "APP.DYN.*", null } },
            { qm.accessQueue("APP.ORDERS", 16), "put", new Object[0] },
            { dynamic, "put", new Object[0] },
            { new com.ibm.mq.MQDestination(qm, "APP.ORDERS", 16, 1), "put", new Object[0] },
            { topic, "put", new Object[0] },
            { new MQDistributionList(qm, new MQDistributionListItem[] { item("APP.ORDERS") }, 16, null), "put", new Object[0] },
            { qm.accessProcess("APP.PROCESS", 32), "inquire", new Object[0] },
            { managedConnection, "createConnection", new Object[0] },
            { client, "MQPUT", new Object[0] },
            { session, "MQPUT", new Object[0] },
            { new MQSession(connection), "createConsumer", new Object[0] },
            { new MQQueueSession(connection), "createConsumer", new Object[0] },
            { new MQTopicSession(connection), "createConsumer", new Object[0] },
            { new MQXASession(connection), "createConsumer", new Object[0] },
            { new MQXAQueueSession(connection), "createConsumer", new Object[0] },
            { new MQXATopicSession(connection), "createConsumer", new Object[0] },
            { mdbSession, "createConsumer", new Object[0] },
            { MessageEndpointWrapper.activate(connection, orders, m -> { }), "createConsumer", new Object[0] },
            { new WMQSyncConsumerShadow(connection, wmqOrders), "receive", new Object[0] },
            { new WMQAsyncConsumerShadow(connection, new WMQDestination("PRICES", 2, false)), "consume", new Object[0] },
            { WMQSession.createConsumerShadow(connection, new WMQDestination("REPLY", 1, true)), "receive", new Object[0] },
            { new MQConnectionConsumer(connection, orders), "getServerSessionPool", new Object[0] },
            { new MQMessageConsumer.FacadeMessageListener(m -> { }), "onMessage", new Object[] { delivered } },
            { new MQSession.FacadeMessageListener(m -> { }), "onMessage", new Object[] { delivered } },
        };
        MQNameFormatter formatter = new MQNameFormatter(agent);
        for (Object[] call : calls) {
            // The class name comes from the target's runtime class, so each session subclass is
            // named as itself. The cast makes the row's arguments the varargs array itself rather
            // than a single element of it.
            InvocationData data = new InvocationData(call[0].getClass().getName(), (String) call[1], call[0], (Object[]) call[2]);
            System.out.println("  " + call[0].getClass().getName() + "." + call[1] + ": " + formatter.INameFormatter_format(RESOURCE, data));
        }
        // A null name with a call on a class outside MQ shows what the formatter returns when it
        // has no template.
        InvocationData unnamed = new InvocationData("com.example.OrderService", "placeOrder", qm);
        System.out.println("  a null name: " + formatter.INameFormatter_format(null, unnamed));
    }

    /** The application's receive, traced by the MQ receive front end and its aggregator. */
    static void runReceiveFrontend(MQQueueManager qm) throws Exception {
        // APP.INVOICES gets one more message here, in addition to any copy that main's
        // distribution-list put left there.
        final MQQueue inbox = qm.accessQueue("APP.INVOICES", 17);
        inbox.put(message("invoice 2"));
        // There are four gets. The catch lets the loop carry on after a get that throws, and the
        // 20 ms sleep is skipped for that round because it follows the traced call inside the try.
        for (int i = 0; i < 4; i++) {
            final MQMessage received = new MQMessage();
            try {
                // The front-end tracer and its aggregator each get their own template, and the
                // aggregate one keeps only the queue manager and the destination name.
                trace("MQQueue.get from APP.INVOICES (receive front end)", new InvocationData("com.ibm.mq.MQQueue", "get", inbox, received),
                        () -> { inbox.get(received); return null; },
                        tracer(MQReceiveFrontendTracer.class, "MQ Receive|{hostname}|{queuemanager}|{destinationtype}|{destinationname}"),
                        tracer(MQReceiveFrontendAggregator.class, "MQ Receive Aggregate|{queuemanager}|{destinationname}"));
                Thread.sleep(20);
            } catch (MQException e) {
                System.out.println("  the application got reason " + e.reasonCode);
            }
        }
    }

    /** The application's JMS calls on the same queue manager. */
    static void runJms() throws Exception {
        // A new connection to the same host, port and channel as QM1 backs this session.
        final MQQueueSession session = new MQQueueSession(new JmsConnectionImpl("localhost", 1414, "APP.SVRCONN"));
        final com.ibm.mq.jms.MQQueue orders = session.createQueue("APP.ORDERS");
        final com.ibm.mq.jms.MQQueue remote = session.createQueue("APP.REMOTE");
        // The producer and consumer are created under MQJmsSessionTracer. trace returns the
        // created object, hence the casts.
        final MQMessageProducer producer = (MQMessageProducer) trace("MQSession.createProducer(APP.ORDERS)",
                new InvocationData("com.ibm.mq.jms.MQSession", "createProducer", session, orders),
                () -> session.createProducer(orders), tracer(MQJmsSessionTracer.class));
        final MQMessageConsumer consumer = (MQMessageConsumer) trace("MQSession.createConsumer(APP.ORDERS)",
                new InvocationData("com.ibm.mq.jms.MQSession", "createConsumer", session, orders),
                () -> session.createConsumer(orders), tracer(MQJmsSessionTracer.class));

        // Five messages, one for each send overload called below.
        final TextMessage[] sent = new TextMessage[5];
        for (int i = 0; i < sent.length; i++) {
            sent[i] = session.createTextMessage();
            sent[i].setText("JMS order " + i);
        }
        // Each send passes its arguments twice: once to the lambda that makes the call, and once
        // as the parameters. The parameters become the InvocationData arguments and pick which
        // message to print.
        send("send(Message) to APP.ORDERS", producer, () -> producer.send(sent[0]), sent[0]);
        send("send(Message, 2, 4, 60000) to APP.ORDERS", producer, () -> producer.send(sent[1], 2, 4, 60000L), sent[1], 2, 4, 60000L);
        send("send(APP.ORDERS, Message)", producer, () -> producer.send(orders, sent[2]), orders, sent[2]);
        send("send(APP.ORDERS, Message, 2, 4, 60000)", producer, () -> producer.send(orders, sent[3], 2, 4, 60000L), orders, sent[3], 2, 4, 60000L);
        send("send(APP.REMOTE, Message)", producer, () -> producer.send(remote, sent[4]), remote, sent[4]);

        // The listener only prints what it gets, and wrapping it in FacadeMessageListener lets its
        // onMessage be traced.
        final MQMessageConsumer.FacadeMessageListener listener = new MQMessageConsumer.FacadeMessageListener(
                m -> System.out.println("  the application's listener got " + m));
        // Each of the three rounds receives a message under JMSReceiveTransactionTracer and prints
        // it. It then hands the message to the listener under the receive tracer, the consumer
        // front end and the async aggregator.
        for (int i = 0; i < 3; i++) {
            final Message received = (Message) trace("MQQueueReceiver.receive() from APP.ORDERS",
                    new InvocationData("com.ibm.mq.jms.MQQueueReceiver", "receive", consumer), () -> consumer.receive(),
                    tracer(JMSReceiveTransactionTracer.class));
            System.out.println("  received " + received.getJMSMessageID() + ", JMSDestination " + received.getJMSDestination()
                    + ", feedback " + received.getIntProperty("JMS_IBM_MQMD_Feedback"));
            trace("FacadeMessageListener.onMessage with that message",
                    new InvocationData("com.ibm.mq.jms.MQMessageConsumer$FacadeMessageListener", "onMessage", listener, received),
                    () -> { listener.onMessage(received); return null; }, tracer(JMSReceiveTransactionTracer.class),
                    tracer(JMSMessageConsumerTracer.class), tracer(JMSAsyncMessageAggregator.class));
        }
        System.out.println("== JMS messages on SYSTEM.ADMIN.ACTIVITY.QUEUE");
        MQMessageConsumer activity = session.createConsumer(session.createQueue("SYSTEM.ADMIN.ACTIVITY.QUEUE"));
        // The loop ends when receive returns null, and each entry is cast to TextMessage to print
        // its text.
        for (Message dummy = activity.receive(); dummy != null; dummy = activity.receive()) {
            System.out.println("  correlation id " + dummy.getJMSCorrelationID() + ": " + ((TextMessage) dummy).getText());
        }
    }

    /**
     * Runs one producer send under BackendTracer and JMSSendTransactionTracer. Afterwards it
     * prints the sent message's id, reply-to, report property and property names.
     */
    static void send(String title, MQMessageProducer producer, JmsCall call, Object... parameters) throws Exception {
        // The message is the first parameter for send(Message, ...) and the second for
        // send(Destination, Message, ...). For (orders, sent[2]) the first parameter is a
        // Destination, so index 1 picks sent[2].
        TextMessage message = (TextMessage) parameters[parameters[0] instanceof Message ? 0 : 1];
        trace("MQQueueSender." + title, new InvocationData("com.ibm.mq.jms.MQQueueSender", "send", producer, parameters),
                () -> { call.run(); return null; }, tracer(BackendTracer.class), tracer(JMSSendTransactionTracer.class));
        System.out.println("  message id " + message.getJMSMessageID() + ", reply-to " + message.getJMSReplyTo() + ", report "
                + message.getIntProperty("JMS_IBM_MQMD_Report") + ", properties "
                + java.util.Collections.list(message.getPropertyNames()));
    }

    /**
     * Lets a void lambda throw checked exceptions, which Runnable does not allow. send wraps it in
     * a Callable that returns null for trace.
     */
    interface JmsCall {
        void run() throws Exception;
    }

    /** A tracer made as the host makes one from its directive, with the resource name above. */
    static ITracer tracer(Class<? extends ITracer> tracerClass) throws Exception {
        return tracer(tracerClass, RESOURCE);
    }

    /**
     * Finds by reflection the public constructor taking (IAgent, AttributeListing,
     * ProbeIdentification, Object), so a tracer class without one fails with
     * NoSuchMethodException. The AttributeListing carries the name template and MQNameFormatter's
     * class name, and the last two constructor arguments are null.
     */
    static ITracer tracer(Class<? extends ITracer> tracerClass, String name) throws Exception {
        return tracerClass.getConstructor(IAgent.class, AttributeListing.class, ProbeIdentification.class, Object.class)
                .newInstance(agent, new AttributeListing(name, MQNameFormatter.class.getName()), null, null);
    }

    /**
     * Clears the agent's transaction parameters and error snapshots first, so what gets printed
     * belongs to this call alone. The finally block prints them even when the call throws, and the
     * exception then reaches the caller; otherwise trace returns whatever data.run returns.
     */
    static Object trace(String title, InvocationData data, Callable<?> call, ITracer... tracers) throws Exception {
        System.out.println("== " + title);
        agent.transactionParameters.clear();
        agent.errorSnapshots.clear();
        try {
            return data.run(call, tracers);
        } finally {
            System.out.println("  transaction parameters: " + agent.transactionParameters);
            if (!agent.errorSnapshots.isEmpty()) {
                System.out.println("  error snapshots: " + agent.errorSnapshots);
            }
        }
    }

    /**
     * Builds a fresh message holding only the given text.
     */
    static MQMessage message(String text) {
        MQMessage message = new MQMessage();
        message.writeString(text);
        return message;
    }

    /**
     * An item naming just its queue; MQDistributionList is given an array of these.
     */
    static MQDistributionListItem item(String queueName) {
        MQDistributionListItem item = new MQDistributionListItem();
        item.queueName = queueName;
        return item;
    }

    /**
     * Shows the descriptor fields and the property names matching % after a call, so any changes
     * the tracers made are visible.
     */
    static void print(MQMessage message) throws MQException {
        System.out.println("  message id " + hex(message.messageId) + ", feedback " + message.feedback + ", report "
                + message.report + ", reply-to '" + message.replyToQueueName + "', properties "
                + java.util.Collections.list(message.getPropertyNames("%")));
    }

    /**
     * BigInteger(1, id) reads the bytes as an unsigned number, and %048X pads it with zeros to at
     * least 48 upper-case hex digits. For example, bytes {0x00, 0x0A} print as 47 zeros followed
     * by A, and an id longer than 24 bytes prints wider.
     */
    static String hex(byte[] id) {
        return String.format("%048X", new BigInteger(1, id));
    }
}
