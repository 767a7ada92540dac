// Stand-in for the agent host (stubs/): a comma-separated list hot setting, given as a new Set.
package com.wily.util.properties.hot;

import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.feedback.Module;
import com.wily.util.text.IStringLocalizer;

import java.util.HashSet;
import java.util.Set;

public abstract class StringSetConfigurationProperty extends ConfigurationProperty {

    public StringSetConfigurationProperty(String name, Set<?> defaultValue, String description, String units,
            boolean hot, boolean visible, IModuleFeedbackChannel logger, Module module, IStringLocalizer localizer) {
        super(name, defaultValue);
    }

    protected Object parse(String text) {
        Set<String> values = new HashSet<String>();
        for (String value : text.split(",")) {
            if (value.trim().length() != 0) {
                values.add(value.trim());
            }
        }
        return values;
    }
}
