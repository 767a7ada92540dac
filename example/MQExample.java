import com.ca.apm.agent.extension.mq.service.MQAgentService;
import com.ca.apm.agent.extension.mq.tracer.TraceProperties;
import com.wily.introscope.agent.AgentShim;
import com.wily.introscope.agent.StandInAgent;

import java.io.File;
import java.util.HashMap;

/**
 * The start: does the agent host's part for the extension. It registers the stand-in agent with
 * the profile given as the first argument, starts MQAgentService as the host starts a dynamic
 * service, and prints what the extension set up.
 */
public class MQExample {

    public static void main(String[] args) throws Exception {
        StandInAgent agent = new StandInAgent(new File(args.length > 0 ? args[0] : "example/profile.properties"));
        AgentShim.register(agent);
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
        TraceProperties.getExcludedQueuesList();
        System.out.println("excluded queues by QM:   " + TraceProperties.excludeQMQueuesRegexMap);
        System.exit(0);
    }
}
