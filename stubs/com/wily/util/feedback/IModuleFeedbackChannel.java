// Stand-in for the agent host (stubs/): the agent's log; every form writes through log().
package com.wily.util.feedback;

public interface IModuleFeedbackChannel {

    void log(String level, Module module, String message, Throwable t);

    boolean isDebugEnabled(Module module);

    default void info(String message) { log("INFO", null, message, null); }
    default void info(Module module, String message) { log("INFO", module, message, null); }
    default void warn(String message) { log("WARN", null, message, null); }
    default void warn(Module module, String message) { log("WARN", module, message, null); }
    default void warn(Module module, String message, Throwable t) { log("WARN", module, message, t); }
    default void error(String message) { log("ERROR", null, message, null); }
    default void error(Module module, String message) { log("ERROR", module, message, null); }
    default void error(Module module, String message, Throwable t) { log("ERROR", module, message, t); }
    default void debug(String message) { log("DEBUG", null, message, null); }
    default void debug(Throwable t) { log("DEBUG", null, null, t); }
    default void debug(Module module, String message) { log("DEBUG", module, message, null); }
    default void debug(Module module, String message, Throwable t) { log("DEBUG", module, message, t); }
}
