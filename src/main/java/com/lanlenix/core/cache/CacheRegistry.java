/*
 * Keeps a list of CacheListener objects and calls flush on each of them through flushAll.
 * getInstance lazily creates one shared registry, but the public constructor also allows separate
 * registries.
 */
package com.lanlenix.core.cache;

import java.util.Iterator;
import java.util.Vector;

/**
 * This registry keeps a list of listeners and allows to call their flush
 * method.
 * 
 */
public class CacheRegistry {

    private Vector listeners;

    private static CacheRegistry instance = null;

    public CacheRegistry() {
        listeners = new Vector();
    }

    public void register(CacheListener listener) {
        // indexOf compares with equals, so a listener that is already registered is not added a
        // second time.
        if (listeners.indexOf(listener) < 0) {
            listeners.add(listener);
        }
    }

    public void flushAll() {
        Iterator iterator = listeners.iterator();
        // Listeners are flushed in the order they were registered.
        while (iterator.hasNext()) {
            CacheListener listener = (CacheListener) iterator.next();
            listener.flush();
        }
    }

    public static synchronized CacheRegistry getInstance() {
        // The method is static synchronized, so concurrent first calls create only one instance.
        if (instance == null) {
            instance = new CacheRegistry();
        }
        return instance;
    }
}
