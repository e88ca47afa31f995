/*
 * An LRU map that keeps values in map and their keys in order, most recent first. Every method
 * locks map, so put and get change both structures together.
 */
package com.lanlenix.core.cache;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class LruMap {

    Map map = new HashMap();

    LinkedList order = new LinkedList();

    int capacity;

    public LruMap(int capacity) {
        this.capacity = capacity;
    }

    public void remove(String k) {
        synchronized (map) {
            map.remove(k);
        }
    }

    public void put(String k, Object o) {
        synchronized (map) {
            // Putting an existing key moves it to the front of order instead of adding a second
            // copy.
            order.remove(k);
            // At capacity the last key in order, which is the least recently used, is dropped from
            // both structures. For example, with capacity 2, after put a and put b the order is
            // [b, a]; put c then evicts a and leaves [c, b].
            if (order.size() >= capacity) {
                map.remove(order.getLast());
                order.removeLast();
            }
            map.put(k, o);
            order.addFirst(k);
        }
    }

    public Object get(String k) {
        synchronized (map) {
            // checked inside the lock
            if (!map.containsKey(k))
                return null;
            // A hit moves the key to the front, so it is the last one to be evicted.
            order.remove(k);
            order.addFirst(k);
            return map.get(k);
        }
    }

    public void clear() {
        synchronized (map) {
            map.clear();
            order.clear();
        }
    }
}
