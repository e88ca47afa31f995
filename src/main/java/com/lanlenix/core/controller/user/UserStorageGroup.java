package com.lanlenix.core.controller.user;

import com.lanlenix.core.storage.StorageResettable;

/**
 * An object used for referencing a user storage group. It is used by storage drivers of type user
 * when you need to specify that an object must be attached to a specific storage group.<br> 
 * A user storage group is uniquely identified by its key.
 * 
 * @see StorageResettable
 */
public class UserStorageGroup implements StorageResettable {
    
    /** The storage group unique key (default value). */
    private String mGroupId = "";

    /** The connection key. */
    private String mConnectionKey = "";
    
    /** The home DN. */
    private String mDn = "";
    
    /**
     * Constructs a new instance of this object with an empty group identity. 
     */
    public UserStorageGroup() {
    }
                
    /**
     * Constructs a new instance of this object for the given storage group. 
     * 
     * @param groupId storage group unique key
     */
    public UserStorageGroup(String groupId) {
        // Connection key and DN stay "". A null groupId is stored as is, and toString then returns
        // null.
        mGroupId = groupId;
    }

    /**
     * Sets the connection key.
     * 
     * @param connectionKey the connection key to set
     */
    public void setConnectionKey(String connectionKey) {
        mConnectionKey = connectionKey;
    }

    /**
     * Returns the connection key.
     * 
     * @return the connection key
     */
    public String getConnectionKey() {
        return mConnectionKey;
    }

    /**
     * Sets the home DN.
     * 
     * @param dn the home DN to set
     */
    public void setDn(String dn) {
        mDn = dn;
    }

    /**
     * Returns the home DN.
     * 
     * @return the home DN
     */
    public String getDn() {
        return mDn;
    }

    /**
     * Returns the group id of this group.
     * 
     * @return the group id
     */
    public String getGroupId() {
        return mGroupId;
    }

    /**
     * Sets the group id of this group.
     * 
     * @param groupId the group id to set
     */
    public void setGroupId(String groupId) {
        mGroupId = groupId;
    }

    @Override
    public String toString() {
        return mGroupId;
    }

    @Override
    public void clear() {}
    
}
