// Stand-in for the agent host (stubs/): a true/false hot setting.
package com.wily.util.properties.hot;

import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.feedback.Module;
import com.wily.util.text.IStringLocalizer;

public abstract class BooleanConfigurationProperty extends ConfigurationProperty {

    public BooleanConfigurationProperty(String name, boolean defaultValue, String description, boolean hot,
            boolean visible, IModuleFeedbackChannel logger, Module module, IStringLocalizer localizer) {
        super(name, Boolean.valueOf(defaultValue));
    }

    protected Object parse(String text) {
        return Boolean.valueOf(text);
    }
}
