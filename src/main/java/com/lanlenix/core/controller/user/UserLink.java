package com.lanlenix.core.controller.user;

import com.lanlenix.core.storage.CacheStorage;
import com.lanlenix.core.storage.Connection;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.SuperStorageEntity;

/**
 * The link from a user account to the user's entry in an external user storage (directory): the
 * key of the storage connection and the entry's distinguished name. Attribute values are read from
 * the entry when asked for; nothing of the entry is kept.
 */
public class UserLink extends SuperStorageEntity {

    private static final long serialVersionUID = -8010945133410652785L;

    /** The key of the user storage connection. */
    private String mConnectionKey;

    /** The distinguished name of the linked entry. */
    private String mDN;

    public UserLink() {
    }

    public UserLink(String connectionKey, String dn) {
        mConnectionKey = connectionKey;
        mDN = dn;
    }

    public String getConnectionKey() {
        return mConnectionKey;
    }

    public void setConnectionKey(String connectionKey) {
        mConnectionKey = connectionKey;
    }

    public String getDN() {
        return mDN;
    }

    public void setDN(String dn) {
        mDN = dn;
    }

    /**
     * The user storage the entry is in, or null when it is not (or no longer) configured.
     */
    public Connection getConnection() {
        // Without a key there is nothing to look up; a lookup error counts as not configured.
        if (mConnectionKey == null) {
            return null;
        }
        try {
            return CacheStorage.getInstance().getConnection(mConnectionKey);
        } catch (StorageException e) {
            return null;
        }
    }

    /**
     * The value of the entry's attribute: a String, a byte[] or, for several values, a Vector of
     * them; null when the entry has no such attribute or cannot be read.
     */
    public Object getAttributeValue(String attributeName) {
        Connection connection = getConnection();
        if (connection == null || mDN == null || attributeName == null) {
            return null;
        }
        try {
            return connection.getAttributeValue(mDN, attributeName);
        } catch (StorageException e) {
            return null;
        }
    }

    /**
     * Whether the link lacks a connection key or a DN.
     */
    public boolean isInvalid() {
        // An empty key or DN counts as missing, just like null.
        return mConnectionKey == null || mConnectionKey.length() == 0 || mDN == null || mDN.length() == 0;
    }

    /**
     * Whether the linked entry cannot be reached: the link is invalid, the storage is gone or the
     * entry no longer exists.
     */
    public boolean isReferenceBroken() {
        // The local checks come before asking the directory, and an error from exists counts as
        // broken rather than being thrown.
        if (isInvalid()) {
            return true;
        }
        Connection connection = getConnection();
        if (connection == null) {
            return true;
        }
        try {
            return !connection.exists(mDN);
        } catch (StorageException e) {
            return true;
        }
    }

    /**
     * Whether the entry carries the directory's createTimeStamp, which every entry made by the
     * directory has.
     */
    public boolean hasCreateTimeStamp() {
        // An entry that cannot be read gives false as well.
        return getAttributeValue("createTimeStamp") != null;
    }

    @Override
    public String toString() {
        return "UserLink(" + mConnectionKey + ":" + mDN + ")";
    }
}
