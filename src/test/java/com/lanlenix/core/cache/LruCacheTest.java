package com.lanlenix.core.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class LruCacheTest {

    private static KeyedCacheItem item(String key) {
        return () -> key;
    }

    @Test
    void aCacheOfOneKeepsOnlyTheLatestItem() {
        LruCache cache = new LruCache(1);
        cache.put(item("a"));
        KeyedCacheItem b = item("b");
        cache.put(b);

        assertNull(cache.get("a"));
        assertEquals(b, cache.get("b"));
        assertEquals(1, cache.size());
    }
}
