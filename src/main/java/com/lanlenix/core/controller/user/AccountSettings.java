package com.lanlenix.core.controller.user;

import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.StorageResettable;
import com.lanlenix.core.storage.SuperStorageEntity;

/**
 * An abstract class denoting a user's account settings. All classes implementing the
 * set of account settings for a user must inherit this one. Note that only one set of
 * settings of a specific type may be associated with a user.<br>
 * This class implements the <code>StorageResettable</code> interface.
 * 
 * @see StorageResettable
 */
public abstract class AccountSettings implements StorageResettable {

    /** The user associated with these account settings. */
    private transient SuperStorageEntity mUser;

    /** The current number of failed logon attempts. */
    private int mLoginRetries = 0;

    /** The maximum number of allowed logon retries. */
    private int mMaxLoginRetries = 10;

    /**
     * Constructs a new instance of this classe. 
     */
    public AccountSettings() {
        this(null);
    }

    /**
     * Constructs a new instance of this classe. 
     * 
     * @param user the user associated with these account settings
     */
    public AccountSettings(SuperStorageEntity user) {
        // mUser is transient, so it is not kept when these settings are serialized.
        mUser = user;
        try {
            // Each construction saves a fresh global settings object and takes its maximum. If
            // saving throws StorageException, the built-in default of 10 stays.
            GlobalAccountSettings globalAccountSettings = new GlobalAccountSettings();
            globalAccountSettings.save();
            mMaxLoginRetries = globalAccountSettings.getDefaultMaxLoginRetries();
        } catch (StorageException exception) {
            // keep the default maximum
        }
    }

    /**
     * Returns the current number of failed logon retries.
     * 
     * @return the current login retries
     */
    public int getLoginRetries() {
        return mLoginRetries;
    }

    /**
     * Sets the login retries.
     * 
     * @param loginRetries the login retries to set
     */
    public void setLoginRetries(int loginRetries) {
        mLoginRetries = loginRetries;
    }

    /**
     * Returns the associated user.
     * 
     * @return the associated user
     */
    public SuperStorageEntity getUser() {
        return mUser;
    }

    /**
     * Resets the login retries to zero.
     */
    public void resetLoginRetries() {
        mLoginRetries = 0;
    }

    /**
     * Increments the login retries with one count.
     */
    public void incrementLoginRetries() {
        // There is no bound here. This method never compares the count against the maximum.
        mLoginRetries = mLoginRetries + 1;
    }

    /**
     * Returns the maximum number of allowed logon retries.
     * 
     * @return the maximum number of allowed logon retries
     */
    public int getMaxLoginRetries() {
        return mMaxLoginRetries;
    }

    /**
     * Sets the maximum number of allowed logon retries.
     * 
     * @param maxLoginRetries the maximum number of allowed logon retries
     */
    public void setMaxLoginRetries(int maxLoginRetries) {
        mMaxLoginRetries = maxLoginRetries;
    }
    
    /**
     * Returns <code>true</code> if the account using these settings is locked, 
     * <code>false</code> otherwise.
     * 
     * @return <code>true</code> if account is locked, <code>false</code> otherwise
     */
    public abstract boolean isLocked();

    /**
     * Sets the locked state of an account using these settings.
     * 
     * @param locked <code>true</code> to lock, <code>false</code> to unlock
     */
    public abstract void setLocked(boolean locked);

    /**
     * Returns <code>true</code> if it is OK to automatically delete a user having
     * these account settings, <code>false</code> otherwise.
     * 
     * @return <code>true</code> if it is OK to automatically delete
     */
    public abstract boolean isAutoRemoveAllowed();

}
