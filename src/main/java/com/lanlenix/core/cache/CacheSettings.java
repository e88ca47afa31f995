/*
 * Storage entity for cache settings: a per-user lifetime value and two fixed type lists.
 */
package com.lanlenix.core.cache;

import com.lanlenix.core.storage.SuperStorageEntity;

public class CacheSettings extends SuperStorageEntity {

    public static final int ACTIVE_TYPES[] = {
            1,

            4
    };

    public static final int[] NO_TYPES = {};

    /**
     * The default is 15 * 60 = 900. The setter stores any value unchanged.
     */
    private int mUserLifetimeInCache = 15 * 60;

    public CacheSettings() {
        super();
    }

    public int getUserLifetimeInCache() {
        return mUserLifetimeInCache;
    }

    public void setUserLifetimeInCache(int userLifetimeInCache) {
        mUserLifetimeInCache = userLifetimeInCache;
    }

    @Override
    public String getStorageName() {
        // This entity always reports this fixed string as its storage name.
        return "CacheSettings";
    }
}
