// Stand-in for the agent host (stubs/): the agent profile's properties.
package com.wily.util.properties;

import java.util.Properties;

@SuppressWarnings("serial")
public class IndexedProperties extends Properties {
}
