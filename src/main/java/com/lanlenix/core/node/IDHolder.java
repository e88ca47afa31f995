package com.lanlenix.core.node;

import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.SuperStorageEntity;

import java.util.ArrayList;
import java.util.Collections;

public class IDHolder extends SuperStorageEntity {

    public static final int[] EMPTY_INTS = new int[0];
    public static final int[] NO_INTS = new int[0];

    private ArrayList mAllocList;
    private int mStoredID;
    private transient int mCurrentID;
    private static final int MAX_BATCH = 5;

    public IDHolder() {
        mAllocList = new ArrayList();
        mCurrentID = 0;
        mStoredID = 0;
        setKey("IDHolder");

    }

    /**
     * get next id
     *
     * @return the next id
     * @throws com.lanlenix.core.storage.StorageException
     */
    public synchronized int nextId() throws StorageException {
        // Ids are reserved in batches of MAX_BATCH; storage is written only when a batch runs out,
        // e.g. stored 5 hands out 0 to 4.
        if (mCurrentID == 0 || mCurrentID == mStoredID) {
            mCurrentID = mStoredID;
            // After a restart mCurrentID is 0, so counting resumes from the stored value and skips
            // the rest of the last batch.
            mStoredID += MAX_BATCH;

            // store info about storedid
            super.persist();
        }

        return mCurrentID++;
    }

    @Override
    public void save() throws StorageException {
        super.save();
        synchronized (this) {
            // allocateFreeId searches for gaps and so needs the list in ascending order.
            Collections.sort(mAllocList);
        }
    }

    /**
     * allocate a free id
     *
     * @return the allocated id
     * @throws com.lanlenix.core.storage.StorageException
     */
    public synchronized int allocateFreeId() throws StorageException {
        boolean debugFlag = Node.debugFlag;

        int last = -1;
        // Looks for the first gap between neighbours; with fewer than two entries the loop does
        // not run.
        for (int i = 0; i < (mAllocList.size() - 1); i++) {
            int firstValue = (Integer) mAllocList.get(i);
            int nextValue = (Integer) mAllocList.get(i + 1);

            if (i == 0) {
                // A value below the first entry is taken if it is above 1, e.g. first 5 gives 4.
                if ((firstValue - 1) > 1) {
                    last = firstValue - 1;
                    mAllocList.add(i, new Integer(last));
                    if (!debugFlag) {
                        break;
                    }
                }
            }

            if ((nextValue - firstValue) > 1) {
                // Takes the value just above the lower neighbour, e.g. 3 and 7 give 4, inserted to
                // keep the order.
                last = firstValue + 1;
                mAllocList.add(i + 1, new Integer(last));
                if (!debugFlag) {
                    break;
                }
            }    // if

            if (debugFlag) {
                break;
            }
        }    // for loop

        if (last == -1) {
            // With no gap found, the id after the largest one is used; an empty list starts at 2,
            // the lowest value the rule above would hand out.
            if (mAllocList.isEmpty()) {
                last = 2;
            } else {
                Integer lastValue = (Integer) mAllocList.get(mAllocList.size() - 1);
                last = lastValue.intValue() + 1;
            }
            mAllocList.add(new Integer(last));
        }
        // store id allocation table
        super.persist();
        return last;
    }

    /**
     * Allow the given id to be reused
     *
     * @param id the id to release
     * @throws com.lanlenix.core.storage.StorageException
     */
    public synchronized void releaseId(int id) throws StorageException {
        boolean debugFlag = Node.debugFlag;

        int value;
        for (int i = 0; i < mAllocList.size(); i++) {
            value = (Integer) mAllocList.get(i);
            if (value == id) {
                // Only the first matching entry is removed and stored; an id not in the list is
                // ignored.
                mAllocList.remove(i);
                super.persist();
                return;
            }    // if

            if (debugFlag) {
                break;
            }
        }    // for loop
    }
}
