/*
 * Pairs a StorageRecord with an int of flags, both set at construction and only read afterwards.
 */
package com.lanlenix.core.storage;

public class StorageEntryRef {

    private StorageRecord entry = null;
    private int flags = 0;

    public StorageEntryRef(StorageRecord entry, int flags) {
        this.entry = entry;
        this.flags = flags;
    }

    public StorageRecord getEntry() {
        return entry;
    }

    public int getFlags() {
        return flags;
    }
    
}
