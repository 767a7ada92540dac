// Stand-in for the agent host (stubs/): a tracer's directive attributes: its metric or resource name
// and the class name of the name formatter that expands the name's {placeholders}.
package com.wily.util.properties;

public class AttributeListing {
    private final String name;
    private final String nameFormatter;

    public AttributeListing(String name, String nameFormatter) {
        this.name = name;
        this.nameFormatter = nameFormatter;
    }

    public String getName() {
        return name;
    }

    public String getNameFormatter() {
        return nameFormatter;
    }
}
