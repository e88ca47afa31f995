package com.lanlenix.core.cache;

import java.util.Date;

/**
 * A node of the doubly linked list kept by LruCache.
 */

class CacheNode {

    /**
     * next points toward the head, the newer end, and prev toward the tail.
     */
    CacheNode next,  prev;
    KeyedCacheItem item;
    long timestamp;

    CacheNode() {
        // A node is stamped when it is created, and again when put reuses it on eviction.
        timestamp = (new Date()).getTime();
    }
}
