/*
 * Wraps another eviction listener, registers itself with the CacheInvalidationManager singleton as
 * soon as it is built, and passes each evicted key unchanged to the wrapped listener after a trace
 * log.
 */
package com.lanlenix.mvpnms.controller.resource;

import com.lanlenix.core.cache.KeyEvictionListener;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.mvpnms.controller.CacheInvalidationManager;

public class ResourceCacheInvalidator implements KeyEvictionListener {
    
    private static final CoreLogger log = new CoreLogger();
    
    private KeyEvictionListener delegate;
    
    public ResourceCacheInvalidator(KeyEvictionListener delegate) {
        this.delegate = delegate;
        // Registration happens inside the constructor, so every instance becomes a subscriber;
        // delegate is assigned first, before this object is handed to the manager.
        CacheInvalidationManager.getInstance().registerSubscriber(this);
    }
    
    @Override
    public void onEvicted(String key) {
        log.trace("Calling invalidate on "+ delegate);
        delegate.onEvicted(key);
    }
    
}
