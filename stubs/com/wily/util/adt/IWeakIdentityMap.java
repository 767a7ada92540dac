// Stand-in for the agent host (stubs/): a map that holds its keys weakly.
package com.wily.util.adt;

public interface IWeakIdentityMap {

    void putWeak(Object key, Object value);

    Object getWeak(Object key);
}
