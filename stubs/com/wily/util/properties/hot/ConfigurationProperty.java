// Stand-in for the agent host (stubs/): a hot setting, read from the profile by name.
package com.wily.util.properties.hot;

import com.wily.util.properties.IndexedProperties;

public abstract class ConfigurationProperty {
    private final String name;
    private final Object defaultValue;

    protected ConfigurationProperty(String name, Object defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    /** Called with the setting's value when it is registered and whenever the profile changes. */
    public abstract void set(Object value);

    protected abstract Object parse(String text);

    Object valueIn(IndexedProperties properties) {
        String text = properties.getProperty(name);
        return text == null || text.trim().length() == 0 ? defaultValue : parse(text.trim());
    }
}
