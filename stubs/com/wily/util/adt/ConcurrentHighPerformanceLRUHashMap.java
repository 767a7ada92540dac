// Stand-in for the agent host (stubs/): a capped map that drops its least recently used entry.
package com.wily.util.adt;

import java.util.LinkedHashMap;
import java.util.Map;

@SuppressWarnings("serial")
public class ConcurrentHighPerformanceLRUHashMap<K, V> extends LinkedHashMap<K, V> {
    private final int maxSize;

    public ConcurrentHighPerformanceLRUHashMap(int maxSize) {
        super(16, 0.75f, true);
        this.maxSize = maxSize;
    }

    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxSize;
    }

    public synchronized V get(Object key) {
        return super.get(key);
    }

    public synchronized V put(K key, V value) {
        return super.put(key, value);
    }

    public synchronized int size() {
        return super.size();
    }

    public synchronized void clear() {
        super.clear();
    }
}
