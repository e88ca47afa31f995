package com.lanlenix.core.controller.user;

import com.lanlenix.core.storage.StorageResettable;

/**
 * An object used for referencing a user of a user storage, the counterpart of
 * <code>UserStorageGroup</code> for single users (for example the administrators of a
 * delegation). A user storage user is identified by its user id.
 * 
 * @see UserStorageGroup
 */
public class UserStorageUser implements StorageResettable {

    private static final long serialVersionUID = 7349820178763127035L;

    /** The user id. */
    private String mUserId = "";

    /** The connection key. */
    private String mConnectionKey = "";

    /** The user's DN. */
    private String mDn = "";

    public UserStorageUser() {
    }

    public UserStorageUser(String userId) {
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getConnectionKey() {
        return mConnectionKey;
    }

    public void setConnectionKey(String connectionKey) {
        mConnectionKey = connectionKey;
    }

    public String getDn() {
        return mDn;
    }

    public void setDn(String dn) {
        mDn = dn;
    }

    @Override
    public String toString() {
        // Only the id, so users of different storages with the same id print alike.
        return mUserId;
    }

    @Override
    public void clear() {}
}
