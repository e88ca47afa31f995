package com.lanlenix.core.cache;

/**
 * Objects must implement this interface, in order to be put in an LRU cache.
 * 
 */
public interface KeyedCacheItem {

    /**
     * The key identifies the item in the LRU cache. Equal keys replace each other.
     */
    public String getKey();
}
