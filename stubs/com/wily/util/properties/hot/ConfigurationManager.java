// Stand-in for the agent host (stubs/): gives each registered hot setting its value from the profile
// when it is added and again each time the profile changes.
package com.wily.util.properties.hot;

import com.wily.util.properties.IndexedProperties;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigurationManager {
    private final IndexedProperties properties;
    private final List<ConfigurationProperty> registered = new CopyOnWriteArrayList<ConfigurationProperty>();

    public ConfigurationManager(IndexedProperties properties) {
        this.properties = properties;
    }

    public void add(ConfigurationProperty property, boolean setNow) {
        registered.add(property);
        if (setNow) {
            property.set(property.valueIn(properties));
        }
    }

    public void profileChanged() {
        for (ConfigurationProperty property : registered) {
            property.set(property.valueIn(properties));
        }
    }
}
