package com.lanlenix.mvpnms.controller.termholder;

import com.lanlenix.core.cache.KeyEvictionListener;
import com.lanlenix.core.settings2.SharedCounters;

/**
 * Manager class which holds the cache and invalidator class. Ensures that only
 * one instance of each exists.
 */
public class HolderCache extends SharedCounters implements KeyEvictionListener {
	
	private static HolderCache INSTANCE;
	
	private CacheInvalidator invalidator;
	
	private CacheWrapper cache;

	private HolderCache(KeyEvictionListener eviction) {
		// The wrapper registers itself with CacheInvalidationManager when it is built, so each new
		// instance adds one more subscriber.
		this.cache = new CacheWrapper(eviction);
		this.invalidator = new CacheInvalidator(this.cache);
	}

	/**
	 * Only the first caller's listener is used; later arguments are ignored until reset.
	 */
	public static synchronized HolderCache getInstance(KeyEvictionListener eviction) {
		if (INSTANCE == null) {
			INSTANCE = new HolderCache(eviction);
		}
		return INSTANCE;
	}
	
	/**
	 * Passes the evicted key on to the invalidator.
	 * @param key Key to evict.
	 * @see com.lanlenix.core.cache.KeyEvictionListener#onEvicted(java.lang.String)
	 */
	@Override
	public void onEvicted(String key) {
		this.invalidator.invalidate(key);
	}
	
	public static synchronized void reset() {
		// Reset drops only the reference; the wrapper already registered with the manager stays
		// registered.
		INSTANCE = null;
	}
	
}
