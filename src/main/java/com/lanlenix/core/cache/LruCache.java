package com.lanlenix.core.cache;

import java.util.Date;
import java.util.Hashtable;

/**
 * Doubly linked list plus hash index. Head is the most recently used node and tail the least; next
 * points toward head.
 */
public class LruCache {

    private Hashtable entries;

    private int capacity;

    private int size = 0;

    private long lifetime = -1;

    private boolean enabled = true;

    /** Pointer to top of linked storage */
    private CacheNode head = null;

    /** Pointer to bottom of linked storage */
    private CacheNode tail = null;

    /**
     * 
     * @param capacity
     *            max size of cache. At capacity, oldest is evicted.
     */
    public LruCache(int capacity) {
        this.capacity = capacity;
        // Sized so capacity entries stay under the 0.75 load factor. For example, 100 gives a
        // table of 134.
        entries = new Hashtable(((capacity * 4) / 3) + 1, 0.75F);
    }

    /**
     * Empties the cache.
     */
    public void clear() {
        // All list and size changes lock on the entries table, so the links and the index stay
        // consistent together.
        synchronized (entries) {
            entries.clear();
            size = 0;
            head = null;
            tail = null;
        }
    }

    /**
     * Limits the lifetime of entries.
     * 
     * @param lifetime
     *            in milliseconds
     */
    public void setLifetime(long lifetime) {
        this.lifetime = lifetime;
    }

    /**
     * A negative value means that there is no limit to the lifetime.
     * 
     * @return the maximum lifetime in milliseconds of an entry
     */
    public long getLifetime() {
        return lifetime;
    }

    /**
     * @param enabled
     *            whether a successful get renews the timestamp of the entry.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 
     * @return whether a successful get renews the timestamp of the entry.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public KeyedCacheItem get(String key) {
        synchronized (entries) {
            CacheNode wrapper = findNode(key);
            if (wrapper == null) {
                return null;
            }
            // Moves the node to the head. A node with no next is already at the head, so only the
            // head pointer is set.
            if (head != wrapper) {
                if (wrapper.next == null) {
                    head = wrapper;
                } else {
                    wrapper.next.prev = wrapper.prev;
                    if (wrapper.prev != null) {
                        wrapper.prev.next = wrapper.next;
                    } else {
                        // The node was the tail, so its successor becomes the new tail.
                        tail = wrapper.next;
                    }
                    if (head == null) {
                        head = wrapper;
                    } else {
                        head.next = wrapper;
                        wrapper.prev = head;
                        head = wrapper;
                    }
                    wrapper.next = null;
                }
            }
            if (isEnabled()) {
                // Only the timestamp is renewed here. Node order changes on every get whether or
                // not renewal is enabled.
                wrapper.timestamp = (new Date()).getTime();
            }
            return wrapper.item;
        }
    }

    /**
     * Returns a Node if present in the cache. Otherwise it returns null. If
     * there is a restriction of the maximum lifetime of entries, this also
     * operates as a remove operation, as soon as it is detected that the
     * requested node is too old.
     * 
     * @param key
     *            the distinguishing entry
     * @return the cache node for the given key, or null if absent or expired
     */
    private CacheNode findNode(String key) {
        CacheNode entry = (CacheNode) entries.get(key);
        if (entry == null) {
            return null;
        }
        long maxLifetime = getLifetime();
        if (maxLifetime < 0) {
            return entry;
        }
        // Strictly greater than, so an entry exactly at its lifetime limit is still returned.
        if ((new Date()).getTime() > entry.timestamp + maxLifetime) {
            remove(key);
            return null;
        }
        return entry;
    }

    public void put(KeyedCacheItem item) {
        String key = item.getKey();
        synchronized (entries) {
            CacheNode duplicate = (CacheNode) entries.get(key);
            if (duplicate != null) {
                // A key already present keeps its node; its item and timestamp are replaced, and
                // get then moves it to the head.
                duplicate.item = item;
                duplicate.timestamp = (new Date()).getTime();
                get(key);
                return;
            }
            // With capacity 1 the only node is both head and tail, so it is dropped and the new
            // item starts the list again.
            if (size == 1 && size >= capacity) {
                remove(head.item.getKey());
            }
            if (size == 0) {
                head = new CacheNode();
                tail = head;
                head.item = item;
                ++size;
            } else {
                CacheNode newNode;
                // At capacity the tail node is reused for the new item, so size stays unchanged.
                if (size >= capacity) {
                    newNode = tail;
                    tail = newNode.next;
                    tail.prev = null;
                    // The evicted key must leave the index before the node is relinked, or it
                    // would point at the new item.
                    entries.remove(newNode.item.getKey());
                    newNode.timestamp = (new Date()).getTime();
                } else {
                    newNode = new CacheNode();
                    ++size;
                }
                head.next = newNode;
                newNode.item = item;
                newNode.prev = head;
                newNode.next = null;
                head = newNode;
            }
            // head is always the node just filled, in both branches.
            entries.put(key, head);
        }
        return;
    }

    public void remove(String key) {
        synchronized (entries) {
            CacheNode node = (CacheNode) entries.get(key);
            if (node == null) {
                return;
            }
            // Covers four cases: a middle node, the head, the tail, or the only node.
            if (node.next != null && node.prev != null) {
                node.prev.next = node.next;
                node.next.prev = node.prev;
            } else if (node.next == null && node.prev != null) {
                node.prev.next = null;
                head = node.prev;
            } else if (node.next != null && node.prev == null) {
                node.next.prev = null;
                tail = node.next;
            } else {
                head = null;
                tail = null;
            }
            entries.remove(key);
            --size;
            return;
        }
    }

    public int size() {
        return size;
    }

    /**
     * Removes the oldest entries, while they are too old.
     */
    public void evictExpired() {
        // Stops at the first tail that has not expired, because tail is the least recently used
        // node.
        while (removeOldestIfExpired()) {
            ;
        }
    }

    /**
     * Removes the oldest if it is too old.
     * 
     * @return <code>true</code> if and only if an entry was removed.
     */
    private boolean removeOldestIfExpired() {
        long maxLifetime = getLifetime();
        if (maxLifetime < 0) {
            return false;
        }
        synchronized (entries) {
            long now = (new Date()).getTime();
            CacheNode oldest = tail;
            if (oldest == null || now <= oldest.timestamp + maxLifetime) {
                return false;
            }
            remove(oldest.item.getKey());
            return true;
        }
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        synchronized (entries) {
            // Walks from the most to the least recently used key.
            for (CacheNode node = head; node != null; node = node.prev) {
                buf.append(node.item.getKey());
                buf.append('\n');
            }
        }
        return buf.toString();
    }

}
