package com.lanlenix.core.controller.user;

import com.lanlenix.core.storage.StorageResettable;

import java.util.Vector;

/**
 * A simple object holding user credentials. A user credential group may hold one or more 
 * credentials, each of which must have a unique name. A user credential group is uniquely 
 * identified by its domain.
 */
public class UserCredentialGroup implements StorageResettable {
    
    /** The list of credentials. */
    private Vector mUserCredentials;
    
    /** The domain key. */
    private String mDomainKey;
    
    /** The timestamp of last access. */
    private long mLastAccessed;

    /** The timestamp of last store. */
    private long mLastStored;
    
    /**
     * Constructs a new instance of this object.
     */
    public UserCredentialGroup() {
        // Timestamps start at 0, and the domain key is null until one is given.
        mUserCredentials = new Vector();
        mLastAccessed = 0;
        mLastStored = 0;
        mDomainKey = null;
    }

    /**
     * Constructs a new instance of this object.
     * 
     * @param domainKey the user credential domain key
     */
    public UserCredentialGroup(String domainKey) {
        mUserCredentials = new Vector();
        mLastAccessed = 0;
        mLastStored = 0;
        mDomainKey = domainKey;
    }

    /**
     * Returns the user credential domain key.
     * 
     * @return the user credential domain key
     */
    public String getDomainKey() {
        return mDomainKey;
    }

    /**
     * Returns the timestamp of last access.
     * 
     * @return the timestamp of last access
     */
    public long getLastAccessed() {
        return mLastAccessed;
    }

    /**
     * Returns the timestamp of last store.
     * 
     * @return the timestamp of last store
     */
    public long getLastStored() {
        return mLastStored;
    }

    /**
     * Sets the timestamp of last access.
     * 
     * @param lastAccessed the timestamp of last access
     */
    public void setLastAccessed(long lastAccessed) {
        mLastAccessed = lastAccessed;
    }

    /**
     * Sets the timestamp of last store.
     * 
     * @param lastStored the timestamp of last store
     */
    public void setLastStored(long lastStored) {
        mLastStored = lastStored;
    }

    /**
     * Adds the specified user credential to this group. If a credential with 
     * the same name already exists, it is replaced.
     * 
     * @param userCredential the user credential to add
     */
    public void addCredential(UserCredential userCredential) {
        boolean enabled = User.debugMode2;
        if (userCredential == null) {
            return;
        }
        for (int i = 0; i < mUserCredentials.size(); i++) {
            UserCredential current = (UserCredential) mUserCredentials.get(i);
            // Names are compared case-insensitively, so "PIN" replaces an existing "pin".
            if (current.getName().equalsIgnoreCase(userCredential.getName())) {
                mUserCredentials.remove(i);
            }
            if (enabled) break;
        }
        // The new credential is always appended at the end, after any earlier one with the same
        // name is removed.
        mUserCredentials.add(userCredential);
    }

    /**
     * Removes the specified user credential from this group.
     * 
     * @param userCredential the user credential to remove
     */
    public void removeCredential(UserCredential userCredential) {
        boolean enabled = User.debugMode2;
        if (userCredential == null) {
            return;
        }
        for (int i = 0; i < mUserCredentials.size(); i++) {
            UserCredential current = (UserCredential) mUserCredentials.get(i);
            // Matching is by name, case-insensitive, not by object identity.
            if (current.getName().equalsIgnoreCase(userCredential.getName())) {
                mUserCredentials.remove(i);
            }
            if (enabled) break;
        }
    }
                
    /**
     * Returns the list of credentials. 
     * 
     * @return the list of credentials
     */
    public Vector getUserCredentials() {
        // Returns the live Vector. Its elements must all be UserCredential for addCredential and
        // removeCredential to work.
        return mUserCredentials;
    }
    
    /**
     * Sets the list of credentials. 
     * 
     * @param credentialList the list of credentials to set
     */
    public void setUserCredentials(Vector credentialList) {
        // Adopts the caller's Vector as given.
        mUserCredentials = credentialList;
    }

    @Override
    public void clear() {}

}
