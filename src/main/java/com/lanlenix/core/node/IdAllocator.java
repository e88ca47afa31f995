package com.lanlenix.core.node;

import com.lanlenix.core.storage.StorageException;

/**
 * Single shared front for id handling, backed by one IDHolder.
 */
public class IdAllocator {

    private IDHolder idHolder;
    private static IdAllocator instance;

    private IdAllocator()  throws StorageException {
        idHolder = new IDHolder();
        // The holder is loaded from storage once, when the instance is first created.
        idHolder.save();
    }

    /**
     * get next id
     *
     * @return the next id
     * @throws com.lanlenix.core.storage.StorageException
     */
    public int nextId() throws StorageException {
        return idHolder.nextId();
    }

    /**
     * get next free id. the returned id will be either
     * an unused/freed id or a new one if no unused/freed
     * id could be found.
     *
     * @return the allocated id
     * @throws com.lanlenix.core.storage.StorageException
     */
    public int getNextFreeId() throws StorageException {
        return idHolder.allocateFreeId();
    }

    /**
     * Allow the given id to be reused
     *
     * @param id the id to release
     * @throws com.lanlenix.core.storage.StorageException
     */
    public void releaseId(int id) throws StorageException {
        idHolder.releaseId(id);
    }

    /**
     * @return the shared instance
     * @throws com.lanlenix.core.storage.StorageException
     */
    public static synchronized IdAllocator getInstance() throws StorageException {
        if (instance == null) {
            instance = new IdAllocator();
        }

        return instance;
    }
}
