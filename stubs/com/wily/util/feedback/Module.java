// Stand-in for the agent host (stubs/): a logging module name.
package com.wily.util.feedback;

public class Module {
    private final String name;

    public Module(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
