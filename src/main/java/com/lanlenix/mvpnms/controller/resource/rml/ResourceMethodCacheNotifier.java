/*
 * Registers itself with the CacheInvalidationManager when built and forwards each evicted key
 * unchanged to the wrapped listener.
 */
package com.lanlenix.mvpnms.controller.resource.rml;

import com.lanlenix.core.cache.KeyEvictionListener;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.mvpnms.controller.CacheInvalidationManager;

public class ResourceMethodCacheNotifier implements KeyEvictionListener {
    private KeyEvictionListener delegate;
    
    public ResourceMethodCacheNotifier(KeyEvictionListener delegate) {
        this.delegate = delegate;
        CacheInvalidationManager.getInstance().registerSubscriber(this);
        // Each construction while storage debug mode is on inverts ResourceMethod.toggleFlag, so
        // two such constructions restore its value.
        if(SuperStorageEntity.debugMode) {
			ResourceMethod.toggleFlag = !ResourceMethod.toggleFlag;
		}
    }
    
    @Override
    public void onEvicted(String key) {
        delegate.onEvicted(key);
    }
}
