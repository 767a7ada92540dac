// Stand-in for the agent host (stubs/): the agent's string localizer, passed on to hot settings.
package com.wily.util.text;

public interface IStringLocalizer {
}
