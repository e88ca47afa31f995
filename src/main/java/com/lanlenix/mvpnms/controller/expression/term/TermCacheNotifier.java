/*
 * Sends an invalidation for a key through the CacheInvalidationManager singleton, passing along
 * the listener given at construction.
 */
package com.lanlenix.mvpnms.controller.expression.term;

import com.lanlenix.mvpnms.controller.CacheInvalidationManager;

public class TermCacheNotifier {

    private TermCacheListener listener;

    public TermCacheNotifier(TermCacheListener listener) {
        this.listener = listener;
    }

    public void notifyChanged(String key) {
        CacheInvalidationManager.getInstance().sendInvalidation(listener, key);
    }
}
