// Stand-in for the agent host (stubs/): the agent itself. It reads the profile (a properties file),
// logs to standard output, and keeps what the extension reports: metrics by full name, error
// snapshots and transaction-trace parameters.
package com.wily.introscope.agent;

import com.wily.introscope.agent.connection.IsengardServerConnectionManager;
import com.wily.introscope.agent.trace.IComponentTracer;
import com.wily.util.adt.ConcurrentMapFactory;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.feedback.Module;
import com.wily.util.heartbeat.IntervalHeartbeat;
import com.wily.util.properties.IndexedProperties;
import com.wily.util.properties.hot.ConfigurationManager;
import com.wily.util.text.IStringLocalizer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInAgent implements IAgent, IModuleFeedbackChannel, IStringLocalizer, IComponentTracer {
    private final File profile;
    private final IndexedProperties properties = new IndexedProperties();
    private final ConfigurationManager configurationManager = new ConfigurationManager(properties);
    private final ConcurrentMapFactory mapFactory = new ConcurrentMapFactory();
    private final IntervalHeartbeat heartbeat = new IntervalHeartbeat();
    private final IsengardServerConnectionManager serverConnection = new IsengardServerConnectionManager();

    public final Map<String, Object> metrics = Collections.synchronizedMap(new TreeMap<String, Object>());
    public final List<String> errorSnapshots = new CopyOnWriteArrayList<String>();
    public final Map<String, Object> transactionParameters = Collections.synchronizedMap(new TreeMap<String, Object>());

    public StandInAgent(File profile) throws IOException {
        this.profile = profile;
        load();
    }

    /** Reads the profile again and gives every hot setting its new value. */
    public void profileChanged() throws IOException {
        load();
        configurationManager.profileChanged();
    }

    private void load() throws IOException {
        Reader reader = new FileReader(profile);
        try {
            properties.clear();
            properties.load(reader);
        } finally {
            reader.close();
        }
    }

    public void log(String level, Module module, String message, Throwable t) {
        if (!"DEBUG".equals(level)) {
            System.out.println("[" + level + "] " + (module == null ? "" : module.getName() + ": ") + message
                    + (t == null ? "" : " (" + t + ")"));
        }
    }

    public boolean isDebugEnabled(Module module) {
        return false;
    }

    public void addExtraParameter(String key, String value) {
        transactionParameters.put(key, value);
    }

    public IModuleFeedbackChannel IAgent_getModuleFeedback() { return this; }
    public IStringLocalizer IAgent_getStringLocalizer() { return this; }
    public IndexedProperties IAgent_getIndexedProperties() { return properties; }
    public ConfigurationManager IAgent_getConfigurationManager() { return configurationManager; }
    public ConcurrentMapFactory IAgent_getConcurrentMapFactory() { return mapFactory; }
    public IntervalHeartbeat IAgent_getCommonHeartbeat() { return heartbeat; }
    public IsengardServerConnectionManager IAgent_getIsengardServerConnection() { return serverConnection; }
    public IComponentTracer IAgent_getComponentTracer() { return this; }
}
