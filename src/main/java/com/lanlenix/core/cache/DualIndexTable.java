package com.lanlenix.core.cache;

import java.util.Collection;
import java.util.Hashtable;

/**
 * Keeps each value reachable by an int index and by a name. The two maps are not linked, so the
 * same name under a new index leaves the old index entry in place.
 */
public class DualIndexTable<T> {

    private Hashtable<String, T> byName;

    private Hashtable<Integer, T> byIndex;

    public DualIndexTable() {
        byName = new Hashtable<String, T>();
        byIndex = new Hashtable<Integer, T>();
    }

    public void put(int index, String name, T value) {
        // The two maps are updated under separate locks, so a reader can see the index entry
        // before the name entry.
        synchronized (byIndex) {
            byIndex.put(new Integer(index), value);
        }
        synchronized (byName) {
            byName.put(name, value);
        }
    }

    /**
     * @param index
     *            maps to a unique object in the table
     * @return that object
     */
    public T getByIndex(int index) {
        T value;
        synchronized (byIndex) {
            value = byIndex.get(new Integer(index));
        }
        return value;
    }

    /**
     * 
     * @param name
     *            the name the value was stored under
     * @return the value with the given name, or null if not found
     */
    public T getByName(String name) {
        T value;
        synchronized (byName) {
            value = byName.get(name);
        }
        return value;
    }

    /**
     * 
     * @return a view of the values of the table, as stored by index.
     */
    public Collection<T> getAll() {
        // A live Hashtable view that is not copied. Its iteration is not covered by these locks.
        return byIndex.values();
    }
}
