/*
 * Lazily created singleton that turns each eviction into an invalidation message. A CacheNotifier
 * passes the resource name to the CacheInvalidationManager, along with a ResourceCacheInvalidator
 * built from the listener given on first creation.
 */
package com.lanlenix.mvpnms.controller.resource;

import com.lanlenix.core.cache.KeyEvictionListener;
import com.lanlenix.core.settings2.SharedCounters;

public class NotifyingCache extends SharedCounters implements KeyEvictionListener
{
	private static NotifyingCache instance;
	private CacheNotifier notifier;
	private ResourceCacheInvalidator cache;
	
	private NotifyingCache(KeyEvictionListener pResourceHandler) {
	
		cache = new ResourceCacheInvalidator(pResourceHandler);
		
		notifier = new CacheNotifier(cache);
	}
	
	/**
	 * Later calls return the existing instance and ignore their argument until resetInstance
	 * clears the field.
	 */
	public synchronized static NotifyingCache getInstance(
			KeyEvictionListener pResourceHandler) {

		if (instance == null) {
			instance = new NotifyingCache(pResourceHandler);
		} 
		return instance;
	}	
	
	@Override
	public void onEvicted(String pResourceName) {

		notifier.notifyChange(pResourceName);
		
	}
	
	public synchronized static void resetInstance() {
		
		//forces removal of cache and other instances
		instance = null;
	}
}
