package com.lanlenix.mvpnms.controller.termholder;

import com.lanlenix.mvpnms.controller.CacheInvalidationManager;

/**
 * A simple invalidator class which cleanly invalidates a key from the provided 
 * CacheWrapper. Place responsibility for invalidation in one place.
 */
public class CacheInvalidator {
	
	private CacheWrapper cache;
	
	public CacheInvalidator(CacheWrapper cache) {
		this.cache = cache;
	}

	public void invalidate(String key) {
		// The key goes through the shared manager instead of being removed from the wrapped cache
		// directly.
		CacheInvalidationManager.getInstance().sendInvalidation(cache, key);
	}

}
