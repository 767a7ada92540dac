/*
 * Holds the MQ tracing settings as static state that other code reads through the should… getters
 * and public fields. init stores the agent and, on its first call only, registers nine
 * configuration properties with the agent's configuration manager. Each property is an anonymous
 * subclass whose set override casts the incoming value and passes it to a private setter, which
 * stores it in a static field and logs it at debug level. getExcludedQueuesList then rebuilds the
 * per-queue-manager exclusion pattern map from the excluded manager set and the agent's indexed
 * properties, so it depends on init having stored an agent.
 */
package com.ca.apm.agent.extension.mq.tracer;

import com.ca.apm.agent.extension.mq.constants.MQConstants;
import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.wily.introscope.agent.IAgent;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.properties.hot.BooleanConfigurationProperty;
import com.wily.util.properties.hot.ConfigurationManager;
import com.wily.util.properties.hot.IntegerConfigurationProperty;
import com.wily.util.properties.hot.StringSetConfigurationProperty;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public final class TraceProperties extends MQConstants {

    private static IModuleFeedbackChannel logger = MQPPLog.getLogger();
    
    public static boolean isValidMQAgentId = false;

    public static boolean extractUserid = false;

    /**
     * Maps a queue manager name to the compiled pattern for that manager's excluded queues;
     * getExcludedQueuesList clears it and refills it on each call.
     */
    public static Map<String, Pattern> excludeQMQueuesRegexMap = new HashMap<String, Pattern>();

    /**
     * Written by the qm.connection.create.enable property's setter and read directly by other
     * code, since it is public and has no getter.
     */
    public static boolean mqQueueManagerConnection = true;

    private static boolean crossProcessTracingFlag = false;

    /**
     * Starts true, although its property declares false as the default; this initializer is the
     * value seen until the property's setter runs.
     */
    private static boolean sysviewFlag = true;

    public static String mqDiscoveryQueueNameValue = null;

    /**
     * Private, and no code in this class assigns it, so shouldStartDiscovery returns false.
     */
    private static boolean mqDiscoveryFlag = false;

    private static boolean mqHeaderInsertionFlag = true;

    private static boolean mqHeaderReadFlag = true;

    private static boolean mqCustomCorrelationFlag = true;

    private static IAgent fAgent;

    /**
     * Guards registration so that repeated init calls do not add the properties to the
     * configuration manager a second time.
     */
    private static boolean initialized = false;

    /**
     * Replaced wholesale by setExcludeQueueManagerList; its values are queue manager names used as
     * prefixes for indexed property lookups.
     */
    private static Set<String> excludedQueueManagerList = new HashSet<String>();

    /**
     * Boxed from the MQConstants default and overwritten by the max.cpt.connections property
     * setter.
     */
    public static Integer queueManagerMaxConnectionsForCrossProcess = MQ_QUEUE_MANAGER_CONNECTION_MAX_COUNT;

    public static Integer queueManagerNamesMapSize = MQ_QUEUE_MANAGER_CONNECTION_FOR_QMNAME_SIZE;

    /**
     * fAgent is replaced on every call, but the properties stay registered with the first agent's
     * configuration manager; later calls change only the agent that getExcludedQueuesList queries.
     */
    public static void init(IAgent agent) {
        fAgent = agent;
        if (!initialized) {
            initialize();
            initialized = true;
        }
    }

    public static boolean shouldTraceMQCPT() {
        return crossProcessTracingFlag;
    }

    public static boolean shouldTraceMQSYSVIEW() {
        return sysviewFlag;
    }

    public static boolean shouldStartDiscovery() {
        return mqDiscoveryFlag;
    }

    public static boolean shouldInsertIntoMQHeader() {
        return mqHeaderInsertionFlag;
    }

    public static boolean shouldReadFromMQHeader() {
        return mqHeaderReadFlag;
    }

    public static boolean shouldDoCustomCorrelation() {
        return mqCustomCorrelationFlag;
    }

    private static void initialize() {

        // Every property below reports through the same logger and module and uses this agent's
        // string localizer.
        ConfigurationManager configManager = fAgent.IAgent_getConfigurationManager();

        // Key introscope.agent.mq.crossprocesstracing.enabled, declared default false; the value
        // reaches crossProcessTracingFlag through setMqCrossProcessTracingValue.
        BooleanConfigurationProperty mqCrossProcessTracingProperty = new BooleanConfigurationProperty(
                "introscope.agent.mq.crossprocesstracing.enabled", false, "Flag for MQ Cross Process Tracing", true, true, logger,
                MQPPLog.getModule(), fAgent.IAgent_getStringLocalizer()) {

            public void set(Object experimentalValue) {
                setMqCrossProcessTracingValue(((Boolean) experimentalValue).booleanValue());
            }
        };

        BooleanConfigurationProperty sysviewTracingProperty = new BooleanConfigurationProperty(
                "introscope.agent.mq.sysviewtracing.enabled", false, "Value for MQ Sysview Tracing", true, true, logger,
                MQPPLog.getModule(), fAgent.IAgent_getStringLocalizer()) {

            public void set(Object experimentalValue) {
                setSysviewTracingValue(((Boolean) experimentalValue).booleanValue());
            }
        };

        BooleanConfigurationProperty headerInsertionProperty = new BooleanConfigurationProperty(
                "introscope.agent.mq.headerinsertion.enabled", true, "Value for MQ Header Insertion", true, true, logger,
                MQPPLog.getModule(), fAgent.IAgent_getStringLocalizer()) {

            public void set(Object experimentalValue) {
                setHeaderInsertionValue(((Boolean) experimentalValue).booleanValue());
            }
        };

        // The key ends in "enable" rather than "enabled", unlike the insertion and correlation
        // keys, so a configuration file must use this exact spelling.
        BooleanConfigurationProperty headerReadProperty = new BooleanConfigurationProperty(
                "introscope.agent.mq.headerread.enable", true, "Value for MQ Header Read", true, true, logger,
                MQPPLog.getModule(), fAgent.IAgent_getStringLocalizer()) {

            public void set(Object experimentalValue) {
                setHeaderReadValue(((Boolean) experimentalValue).booleanValue());
            }
        };

        BooleanConfigurationProperty queueManagerConnectionProperty = new BooleanConfigurationProperty(
                "introscope.agent.mq.qm.connection.create.enable", true, "Value for QM Connection", true, true, logger, MQPPLog.getModule(),
                fAgent.IAgent_getStringLocalizer()) {

            public void set(Object experimentalValue) {
                setConnectAgentToQueueManagerValue(((Boolean) experimentalValue).booleanValue());
            }
        };

        // The default is an empty set, which leaves the exclusion map empty when
        // getExcludedQueuesList runs.
        StringSetConfigurationProperty queueManagerExcludeList = new StringSetConfigurationProperty(
                "introscope.agent.mq.tracing.exclude.queuemanager.list", Collections.EMPTY_SET, "MQMonitor ID", "", true, true, logger,
                MQPPLog.getModule(), fAgent.IAgent_getStringLocalizer()) {

            public void set(Object experimentalValue) {
                // The unchecked cast assumes the property delivers a set of strings; the set
                // object itself is stored, not a copy.
                setExcludeQueueManagerList((Set<String>) experimentalValue);
            }
        };

        // The setter takes an int, so the Integer cast is unboxed on the way in; a null value
        // would throw NullPointerException there.
        IntegerConfigurationProperty queueVOsMapMaxCount = new IntegerConfigurationProperty("introscope.agent.mq.max.cpt.connections", MQ_QUEUE_MANAGER_CONNECTION_MAX_COUNT,
                "Max number queue manager connections for CPT", "", true, false, logger, MQPPLog.getModule(),
                fAgent.IAgent_getStringLocalizer()) {

            public void set(Object experimentalValue) {
                setQueueManagerMaxConnectionForCrossProcess((Integer) experimentalValue);
            }
        };

        IntegerConfigurationProperty queueManagerNamesMap = new IntegerConfigurationProperty(
                "introscope.agent.mq.queuemanager.connection.size", MQ_QUEUE_MANAGER_CONNECTION_FOR_QMNAME_SIZE,
                "Max number queue manager connections for CPT", "", true, false, logger, MQPPLog.getModule(),
                fAgent.IAgent_getStringLocalizer()) {

            public void set(Object experimentalValue) {
                setQueueManagerNamesMapSize((Integer) experimentalValue);
            }

        };

        BooleanConfigurationProperty mqcustomCorrelationProperty = new BooleanConfigurationProperty(
                "introscope.agent.mq.custom.correlation.enabled", true, "Value for MQ Custom Correlation", true, true, logger,
                MQPPLog.getModule(), fAgent.IAgent_getStringLocalizer()) {

            public void set(Object experimentalValue) {
                setCustomCorrelationValue(((Boolean) experimentalValue).booleanValue());
            }
        };

        // Each property is added with the same flag; the setters share no state, so the order of
        // these calls has no effect on the stored values.
        configManager.add(mqCrossProcessTracingProperty, true);
        configManager.add(sysviewTracingProperty, true);
        configManager.add(headerInsertionProperty, true);
        configManager.add(headerReadProperty, true);
        configManager.add(queueManagerConnectionProperty, true);
        configManager.add(queueManagerExcludeList, true);
        configManager.add(queueVOsMapMaxCount, true);
        configManager.add(queueManagerNamesMap, true);
        configManager.add(mqcustomCorrelationProperty, true);
    }

    private static void setMqCrossProcessTracingValue(boolean mqCrossProcessTracingValue) {
        crossProcessTracingFlag = mqCrossProcessTracingValue;
        if (logger.isDebugEnabled(MQPPLog.getModule())) {
            logger.debug(MQPPLog.getModule(), new StringBuilder().append("MQ cross process tracing flag has been set to: ")
                    .append(mqCrossProcessTracingValue).toString());
        }
    }

    private static void setSysviewTracingValue(boolean sysviewTracingValue) {
        sysviewFlag = sysviewTracingValue;
        if (logger.isDebugEnabled(MQPPLog.getModule())) {
            logger.debug(MQPPLog.getModule(),
                    new StringBuilder().append("Sysview Tracing enabled value set at: ").append(sysviewTracingValue).toString());
        }
    }

    private static void setCustomCorrelationValue(boolean customCorrelationFlag) {
        mqCustomCorrelationFlag = customCorrelationFlag;
        if (logger.isDebugEnabled(MQPPLog.getModule())) {
            logger.debug(MQPPLog.getModule(),
                    new StringBuilder().append("MQ Custom Correlation value set at: ").append(customCorrelationFlag).toString());
        }
    }

    private static void setHeaderInsertionValue(boolean headerInsertionValue) {
        mqHeaderInsertionFlag = headerInsertionValue;
        if (logger.isDebugEnabled(MQPPLog.getModule())) {
            // Logs the field just assigned, which equals the parameter, so the logged value
            // matches what the getter will return.
            logger.debug(MQPPLog.getModule(),
                    new StringBuilder().append("Header Insertion value set at: ").append(mqHeaderInsertionFlag).toString());
        }
    }

    private static void setHeaderReadValue(boolean headerReadValue) {
        mqHeaderReadFlag = headerReadValue;
        if (logger.isDebugEnabled(MQPPLog.getModule())) {
            logger.debug(MQPPLog.getModule(),
                    new StringBuilder().append("Header Read value set at: ").append(headerReadValue).toString());
        }
    }

    private static void setConnectAgentToQueueManagerValue(boolean queueManagerConnectionValue) {
        mqQueueManagerConnection = queueManagerConnectionValue;
        if (logger.isDebugEnabled(MQPPLog.getModule())) {
            logger.debug(MQPPLog.getModule(), new StringBuilder()
                    .append("MQ Java Agent to Queue Manager Connection set at: ").append(queueManagerConnectionValue).toString());
        }
    }

    private static void setQueueManagerMaxConnectionForCrossProcess(int queueManagerMaxCount) {
        // The int parameter is boxed back into the public Integer field, so readers see an Integer
        // object.
        queueManagerMaxConnectionsForCrossProcess = queueManagerMaxCount;
        if (logger.isDebugEnabled(MQPPLog.getModule())) {
            logger.debug(MQPPLog.getModule(),
                    new StringBuilder().append("Max number of Queue Manager connections set at: ").append(queueManagerMaxConnectionsForCrossProcess).toString());
        }
    }

    private static void setQueueManagerNamesMapSize(int queueManagerNamesSize) {
        queueManagerNamesMapSize = queueManagerNamesSize;
        if (logger.isDebugEnabled(MQPPLog.getModule())) {
            logger.debug(MQPPLog.getModule(),
                    new StringBuilder().append("QueueManager names map size set at: ").append(queueManagerNamesMapSize).toString());
        }
    }

    private static void setExcludeQueueManagerList(Set<String> queueManagerList) {
        // Empties the set held until now, then points the field at the incoming set; the next
        // getExcludedQueuesList call reads this new set.
        excludedQueueManagerList.clear();
        excludedQueueManagerList = queueManagerList;
        if (logger.isDebugEnabled(MQPPLog.getModule())) {
            logger.debug(MQPPLog.getModule(), new StringBuilder()
                    .append("MQ Java Agent to Queue Manager Connection set at: ").append(queueManagerList).toString());
        }
    }

    /**
     * Returns nothing: its effect is to rebuild excludeQMQueuesRegexMap. If the excluded set is
     * empty, the loop never runs and fAgent is never touched, so a call made before init succeeds
     * only in that case.
     */
    public static void getExcludedQueuesList() {
        if (logger.isDebugEnabled(MQPPLog.getModule())) {
            logger.debug(MQPPLog.getModule(),
                    new StringBuilder().append("Excluded Queue Manager List: ").append(excludedQueueManagerList).toString());
        }

        // Clearing first means a manager removed from the set, or whose regex property was removed
        // or blanked, no longer keeps a stale entry.
        excludeQMQueuesRegexMap.clear();
        String excludeQueuePropertyRegex = "mq.tracing.exclude.queues.regex";
        String qmName = null;
        String queueRegex = null;
        Pattern queuePattern = null;
        String propertyName = null;

        Iterator<String> itr = excludedQueueManagerList.iterator();
        while (itr.hasNext()) {
            qmName = itr.next();
            // Builds the per-manager key, for example "QM1" gives
            // "QM1.mq.tracing.exclude.queues.regex"; substring(0) returns the same string, and a
            // null name becomes "null" through String.valueOf.
            propertyName = new StringBuilder(String.valueOf(qmName)).append(".").append(excludeQueuePropertyRegex.substring(0)).toString();
            // The regex is read from the agent's indexed properties, not from a registered
            // configuration property, so it is read again on every call to this method.
            queueRegex = fAgent.IAgent_getIndexedProperties().getProperty(propertyName);

            // A name or regex that is null, empty or only whitespace is skipped without logging,
            // so such a manager gets no exclusion entry.
            if (qmName != null && qmName.trim().length() != 0 && queueRegex != null
                    && queueRegex.trim().length() != 0) {
                // An invalid regex is logged and skipped, so the other managers still load.
                try {
                    queuePattern = Pattern.compile(queueRegex);
                } catch (PatternSyntaxException e) {
                    logger.warn(MQPPLog.getModule(), new StringBuilder("Invalid ").append(propertyName).append(": ")
                            .append(e.getMessage()).toString());
                    continue;
                }
                // put replaces any earlier pattern for the same name; because the source is a set,
                // each name is visited once per call.
                excludeQMQueuesRegexMap.put(qmName, queuePattern);
                // Logs the whole map after each addition, so with three valid managers this line
                // logs three times, each time with one more entry.
                logger.info(MQPPLog.getModule(),
                        new StringBuilder()
                                .append("Loaded queue manager(s) exclude queue(s) regex property (<queue manager name>|<queue name regex>) mq.tracing.exclude.queues.regex: ")
                                .append(excludeQMQueuesRegexMap).toString());
            }
        }

    }

}
