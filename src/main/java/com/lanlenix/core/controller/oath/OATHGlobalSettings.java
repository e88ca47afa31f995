package com.lanlenix.core.controller.oath;

import com.lanlenix.core.storage.SuperStorageEntity;

/**
 * Server-wide OATH settings, stored once under the name "OATHGlobalSettings": whether OATH token
 * handling is on, and how often (in seconds) the token revocation states are synchronised with
 * the authentication service.
 */
public class OATHGlobalSettings extends SuperStorageEntity {

    private static final long serialVersionUID = 4270526339386460410L;

    public static final int[] DEFAULT_CODES = new int[] { 4 };
    public static final int[] NO_CODES = new int[] {};
    public static final int[] STORAGE_KEY = DEFAULT_CODES;
    public static final int[] STORAGE_OPTIONS = NO_CODES;

    /**
     * Token handling is on until a stored setting turns it off.
     */
    private boolean mEnabled = true;
    /**
     * In seconds: 300 means one synchronisation every five minutes.
     */
    private int mSynchronizationInterval = 300;

    /**
     * There is one stored instance, under this fixed name.
     */
    @Override
    public String getValue2() {
        return "OATHGlobalSettings";
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public int getSynchronizationInterval() {
        return mSynchronizationInterval;
    }

    public void setSynchronizationInterval(int synchronizationInterval) {
        mSynchronizationInterval = synchronizationInterval;
    }
}
