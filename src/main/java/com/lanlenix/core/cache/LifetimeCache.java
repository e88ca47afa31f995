package com.lanlenix.core.cache;

/**
 * The LifetimeCache is a cache which automatically evicts entries that have
 * been cached for longer than a predefined lifetime.
 * 
 */
public class LifetimeCache extends AbstractCache {

    /**
     * Private, so a LifetimeCache with no store can only be made from inside this class.
     */
    private LifetimeCache() {
        super();
    }

    /**
     * Initializes an LRU backing cache.
     * 
     * @param capacity
     *            the maximum size of the cache.
     *  
     */
    public LifetimeCache(int capacity) {
        super(capacity);
    }

    /**
     * Initializes an LRU backing cache.
     * 
     * @param capacity
     *            the maximum size of the cache.
     */
    public LifetimeCache(int capacity, long lifetime) {
        super(capacity);
        // With capacity 0 or less there is no store, so the lifetime set here is dropped.
        setLifetime(lifetime);
    }

    /**
     * Initializes an LRU backing cache.
     * 
     * @param capacity
     *            the maximum size of the cache.
     */
    public LifetimeCache(int capacity, long lifetime, boolean enabled) {
        super(capacity);
        setLifetime(lifetime);
        // Lifetime and enabled are set after the store exists, because both are ignored without
        // one.
        setEnabled(enabled);
    }

    /**
     * @param key
     *            the desired item
     * @return a reference to the given item, or null if it is not in the cache.
     */
    @Override
    public KeyedCacheItem get(String key) {
        return super.get(key);
    }

    /**
     * Stores the given object in the cache. An item already stored under the
     * same key is replaced.
     * 
     * @param item
     *            the object to store
     */
    @Override
    public void put(KeyedCacheItem item) {
        super.put(item);
    }

    /**
     * Removes the given item from the cache.
     * 
     * @param key
     *            the desired item
     */
    @Override
    public void remove(String key) {
        super.remove(key);
    }

    /**
     * Clears the complete cache.
     */
    @Override
    public void clear() {
        super.clear();
    }

    /**
     * Allows to check the number of entries in this cache.
     * 
     * @return the number of entries
     */
    @Override
    public int size() {
        return super.size();
    }

    /**
     * Removes entries which are too old.
     */
    @Override
    public void evictExpired() {
        super.evictExpired();
    }

    /**
     * Limits the lifetime of entries.
     * 
     * @param lifetime
     *            in milliseconds
     */
    @Override
    public void setLifetime(long lifetime) {
        super.setLifetime(lifetime);
    }

    /**
     * A negative value means that there is no limit to the lifetime.
     * 
     * @return the maximum lifetime in milliseconds of an entry
     */
    @Override
    public long getLifetime() {
        return super.getLifetime();
    }

    /**
     * @param enabled
     *            whether a successful get renews the timestamp of the entry.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    /**
     * 
     * @return whether a successful get renews the timestamp of the entry.
     */
    @Override
    public boolean isEnabled() {
        return super.isEnabled();
    }
}
