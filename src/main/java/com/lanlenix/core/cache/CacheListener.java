package com.lanlenix.core.cache;

/**
 * Used by <code>CacheRegistry</code> to call a flush method on clients
 * implementing this interface.
 * 
 */
public interface CacheListener {

    /**
     * Called by CacheRegistry.flushAll for each registered listener.
     */
    public void flush();
}
