/*
 * Base for caches whose entries are also persisted: each insert, update or remove goes to
 * SearchRuleStore first and only then to the inherited cache, so a StorageException from the store
 * leaves the cache unchanged. Items passed in must also be StorageRecord instances, because they
 * are cast before being stored. The no-argument constructor passes a capacity of 0 to
 * initCapacity.
 */
package com.lanlenix.core.entity;

import com.lanlenix.core.cache.AbstractCache;
import com.lanlenix.core.cache.KeyedCacheItem;
import com.lanlenix.core.storage.SearchRuleStore;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.StorageRecord;

public abstract class EntityCache extends AbstractCache
{
  public static boolean debugFlag = false;

	public EntityCache()
	{
    this(0);
	}

  public EntityCache(int aNewCapacity)
  {
    super();
    
    initCapacity(aNewCapacity);
  }

	/**
	 * The record name is used directly as the cache key.
	 */
	protected KeyedCacheItem getItem(String aRecordName)
	{
		return super.get(aRecordName);
	}
	
	/**
	 * A non-StorageRecord item fails with ClassCastException before anything is stored or cached.
	 */
	protected void insertEntity(KeyedCacheItem aItem) throws StorageException {
		SearchRuleStore.getInstance().insert((StorageRecord)aItem);
		super.put(aItem);		
	}

	protected void updateEntity(KeyedCacheItem aItem) throws StorageException {
		SearchRuleStore.getInstance().update((StorageRecord)aItem);
		super.put(aItem);
	}
	
	protected void removeEntity(KeyedCacheItem aItem) throws StorageException {
		SearchRuleStore.getInstance().delete((StorageRecord)aItem);
		// The cache entry is dropped by the item's key, which must match the key it was put under.
		super.remove(aItem.getKey());	
	}
    
    @Override
    protected void remove (String aName) {
        super.remove(aName);
    }
}
