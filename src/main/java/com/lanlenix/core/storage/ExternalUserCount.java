/*
 * Stored entity whose name is its storage key, carrying one active flag that is true from
 * construction until setActive changes it.
 */
package com.lanlenix.core.storage;

public class ExternalUserCount extends SuperStorageEntity
{
    private boolean mActive;


    public void reset()
    {
    }

    public ExternalUserCount()
    {
        mActive = true;
    }

    @Override
    public String getValue2() {
        return getKey();
    }

    public boolean isActive()
    {
        return mActive;
    }

    public void setActive(boolean active)
    {
        mActive = active;
    }


}
