package com.lanlenix.mvpnms.controller.expression.term;

import com.lanlenix.core.cache.KeyEvictionListener;
import com.lanlenix.mvpnms.controller.CacheInvalidationManager;

/*
 * Forwards evictions to a delegate listener and registers itself with the
 *  cache invalidation manager.
 */
public class TermCacheListener implements KeyEvictionListener {

    private KeyEvictionListener delegate;

    /**
     * Registration happens in the constructor, so every new instance is subscribed. Evictions go
     * straight to the delegate.
     */
    public TermCacheListener(KeyEvictionListener delegate) {
        this.delegate = delegate;
        CacheInvalidationManager.getInstance().registerSubscriber(this);
    }

    @Override
    public void onEvicted(String key) {
        delegate.onEvicted(key);
    }
}
