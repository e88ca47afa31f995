/*
 * Sends each invalidated key through the CacheInvalidationManager singleton, naming the notifier
 * given at construction as the target.
 */
package com.lanlenix.mvpnms.controller.resource.rml;

import com.lanlenix.mvpnms.controller.CacheInvalidationManager;

public class ResourceMethodCacheInvalidator {
    private ResourceMethodCacheNotifier cache;
    
    public ResourceMethodCacheInvalidator(ResourceMethodCacheNotifier cache) {
        this.cache = cache;
    }
    
    public void invalidate(String key) {
        // Send an invalidation for this key
        CacheInvalidationManager.getInstance().sendInvalidation(cache, key);
    }
}
