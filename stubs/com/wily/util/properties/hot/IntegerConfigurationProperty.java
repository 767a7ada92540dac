// Stand-in for the agent host (stubs/): an integer hot setting.
package com.wily.util.properties.hot;

import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.feedback.Module;
import com.wily.util.text.IStringLocalizer;

public abstract class IntegerConfigurationProperty extends ConfigurationProperty {

    public IntegerConfigurationProperty(String name, Integer defaultValue, String description, String units,
            boolean hot, boolean visible, IModuleFeedbackChannel logger, Module module, IStringLocalizer localizer) {
        super(name, defaultValue);
    }

    protected Object parse(String text) {
        return Integer.valueOf(text);
    }
}
