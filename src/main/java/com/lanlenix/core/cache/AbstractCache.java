package com.lanlenix.core.cache;

/**
 * This abstract class implements a backing cache using a LRU eviction policy.
 * By attaching a unique key to each item, duplicates are not stored in the
 * cache. Access is synchronized to avoid errors in the list structure. The
 * cache size must be set before it can be used.
 * 
 */
public abstract class AbstractCache {

    /**
     * Stays null while capacity is 0 or less. Every method checks capacity
     * before touching it.
     */
    private LruCache store = null;

    private int capacity;

    /**
     * Creates a store disabled cache object.
     */
    public AbstractCache() {
        // Capacity 0 gives a cache that stores nothing and returns null on every get.
        this(0);
    }

    /**
     * Initializes an LRU backing cache.
     * 
     * @param capacity
     *            the maximum size of the cache
     */
    public AbstractCache(int capacity) {
        initCapacity(capacity);
    }

    /**
     * Initializes the backing store of this cache.
     * 
     * @param capacity
     *            the maximum size of the cache.
     */
    @Deprecated
    protected void initCapacity(int capacity) {
        this.capacity = capacity;
        if (capacity > 0) {
            store = new LruCache(capacity);
        } else {
            store = null;
        }
    }

    /**
     * @param key
     *            the desired item
     * @return a reference to the given item, or null if it is not in the cache.
     */
    protected KeyedCacheItem get(String key) {
        if (capacity > 0) {
            return store.get(key);
        }
        // With no store, a get always misses.
        return null;
    }

    /**
     * Stores the given object in the cache. An item already stored under the
     * same key is replaced.
     * 
     * @param item
     *            the object to store
     */
    protected void put(KeyedCacheItem item) {
        // Null items are dropped, so LruCache.put never sees a null.
        if (capacity > 0 && item != null) {
            store.put(item);
        }
    }

    /**
     * Removes the given item from the cache.
     * 
     * @param key
     *            the desired item
     */
    protected void remove(String key) {
        if (capacity > 0) {
            store.remove(key);
        }
    }

    /**
     * Clears the complete cache.
     */
    protected void clear() {
        if (capacity > 0) {
            store.clear();
        }
    }

    /**
     * Allows to check the number of entries in this cache.
     * 
     * @return the number of entries
     */
    protected int size() {
        if (capacity > 0) {
            return store.size();
        }
        return 0;
    }

    /**
     * Removes entries which are too old.
     */
    protected void evictExpired() {
        // Without a store there is nothing to evict.
        if (capacity > 0) {
            store.evictExpired();
        }
    }

    /**
     * Limits the lifetime of entries.
     * 
     * @param lifetime
     *            in milliseconds
     */
    protected void setLifetime(long lifetime) {
        if (capacity > 0) {
            store.setLifetime(lifetime);
        }
    }

    /**
     * A negative value means that there is no limit to the lifetime.
     * 
     * @return the maximum lifetime in milliseconds of an entry
     */
    protected long getLifetime() {
        if (capacity > 0) {
            return store.getLifetime();
        }
        // Returns 0 without a store, although the store's default is -1, meaning no limit.
        return 0;
    }

    /**
     * @param enabled
     *            whether a successful get renews the timestamp of the entry.
     */
    protected void setEnabled(boolean enabled) {
        if (capacity > 0) {
            store.setEnabled(enabled);
        }
    }

    /**
     * 
     * @return whether a successful get renews the timestamp of the entry.
     */
    protected boolean isEnabled() {
        if (capacity > 0) {
            return store.isEnabled();
        }
        return false;
    }

    /**
     * Returns the (initial) capacity of this cache
     * 
     * @return the (initial) capacity of this cache
     */
    public int getCapacity() {
        return capacity;
    }

    /**
     * Sets a new maximum size to the cache. This clears the contents of the old
     * backing store.
     */
    public void setCapacity(int capacity) {
        this.capacity = capacity;
        if (capacity > 0) {
            store = new LruCache(capacity);
        } else {
            store = null;
        }
    }
}
