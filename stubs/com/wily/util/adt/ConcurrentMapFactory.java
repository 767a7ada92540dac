// Stand-in for the agent host (stubs/): hands out capped LRU maps by policy name and weak maps.
package com.wily.util.adt;

import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.heartbeat.IntervalHeartbeat;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class ConcurrentMapFactory {

    public enum ConcurrentMapType { Capped }

    public enum ThreadLocalOption { NoThreadLocal }

    public static class ConcurrentMapPolicy {
        final int maxSize;

        public ConcurrentMapPolicy(String name, ConcurrentMapType type, boolean concurrent, ThreadLocalOption threadLocal,
                int initialCapacity, int maxSize, int minSize, float loadFactor, int cleanupInterval, int reserved) {
            this.maxSize = maxSize;
        }
    }

    private final Map<String, ConcurrentMapPolicy> policies = new ConcurrentHashMap<String, ConcurrentMapPolicy>();

    public void addMapPolicy(String name, ConcurrentMapPolicy policy, IModuleFeedbackChannel logger, IntervalHeartbeat heartbeat) {
        policies.put(name, policy);
    }

    public <K, V> ConcurrentHighPerformanceLRUHashMap<K, V> getConcurrentCappedHashMap(String name) {
        return new ConcurrentHighPerformanceLRUHashMap<K, V>(policies.get(name).maxSize);
    }

    /** The keys handed in (MQ and JMS objects) keep Object's identity equality. */
    public IWeakIdentityMap getConcurrentCappedWeakIdentityMap(String name) {
        final Map<Object, Object> map = Collections.synchronizedMap(new WeakHashMap<Object, Object>());
        return new IWeakIdentityMap() {
            public void putWeak(Object key, Object value) {
                map.put(key, value);
            }

            public Object getWeak(Object key) {
                return map.get(key);
            }
        };
    }
}
