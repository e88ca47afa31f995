/*
 * Eviction hook held as a single shared instance. The first getInstance call wraps the given
 * listener in a TermCacheListener and a notifier. Each later eviction key is then sent as a cache
 * invalidation.
 */
package com.lanlenix.mvpnms.controller.expression.term;

import com.lanlenix.core.cache.KeyEvictionListener;
import com.lanlenix.core.settings2.SharedCounters;

public class TermCacheManager extends SharedCounters implements KeyEvictionListener {

    private TermCacheListener listener;
    private TermCacheNotifier notifier;
    private static TermCacheManager instance;

    private TermCacheManager(KeyEvictionListener listener) {
        this.listener = new TermCacheListener(listener);
        this.notifier = new TermCacheNotifier(this.listener);
    }

    /**
     * The listener argument is used only when no instance exists. After reset, the next call
     * builds a new one.
     */
    public static synchronized TermCacheManager getInstance(KeyEvictionListener listener) {
        if (instance == null) {
            instance = new TermCacheManager(listener);
        }

        return instance;
    }

    @Override
    public void onEvicted(String key) {
        notifier.notifyChanged(key);
    }
    
    public static synchronized void reset() {
        instance = null;
    }
}
