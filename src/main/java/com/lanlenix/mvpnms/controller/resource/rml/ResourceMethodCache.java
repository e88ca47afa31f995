/*
 * Keeps one process-wide eviction listener that turns each evicted key into an invalidation sent
 * through the CacheInvalidationManager to a notifier, which forwards it to the rule container
 * given on first creation.
 */
package com.lanlenix.mvpnms.controller.resource.rml;

import com.lanlenix.core.cache.KeyEvictionListener;
import com.lanlenix.core.settings2.SharedCounters;

public class ResourceMethodCache extends SharedCounters implements KeyEvictionListener {
    private static ResourceMethodCache instance;
    
    private ResourceMethodCacheNotifier cache;
    private ResourceMethodCacheInvalidator invalidator;
    
    private ResourceMethodCache(KeyEvictionListener ruleContainer) {
        // Register with cache's notifier
        cache = new ResourceMethodCacheNotifier(ruleContainer);
        invalidator = new ResourceMethodCacheInvalidator(cache);
    }
    
    /**
     * Only the first call's ruleContainer is used; later arguments are ignored until reset()
     * clears the instance.
     */
    public static synchronized ResourceMethodCache getInstance(KeyEvictionListener ruleContainer) {
        if (instance == null) {
            instance = new ResourceMethodCache(ruleContainer);
        }
        return instance;
    }
    
    @Override
    public void onEvicted(String key) {
        invalidator.invalidate(key);
    }
    
    // Drops the singleton instance
    public static synchronized void reset() {
        // The next getInstance then builds a new notifier, which registers with the manager again.
        instance = null;
    }
}
