/*
 * Sends a changed resource name to the CacheInvalidationManager singleton, paired with the
 * ResourceCacheInvalidator given at construction.
 */
package com.lanlenix.mvpnms.controller.resource;

import com.lanlenix.mvpnms.controller.CacheInvalidationManager;

public class CacheNotifier {

	private ResourceCacheInvalidator cache;
	
	public CacheNotifier(ResourceCacheInvalidator cache) {

		this.cache = cache;
	}

	public void notifyChange(String pResourceName) {
		
		CacheInvalidationManager.getInstance().sendInvalidation(cache, pResourceName);
	}		
}
