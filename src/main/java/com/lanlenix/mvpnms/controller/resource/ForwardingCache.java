/*
 * Lazily created singleton that handles an eviction by asking a ResourceInvalidator to invalidate
 * the named resource. That invalidator wraps a CacheForwarder, which wraps the listener from the
 * first getInstance call and subscribes to the CacheInvalidationManager.
 */
package com.lanlenix.mvpnms.controller.resource;

import com.lanlenix.core.cache.KeyEvictionListener;
import com.lanlenix.core.settings2.SharedCounters;

public class ForwardingCache extends SharedCounters implements KeyEvictionListener
{

	private static ForwardingCache instance;
	private ResourceInvalidator handler;
	private CacheForwarder forwarder;
	
	private ForwardingCache(KeyEvictionListener pResourceHandler) {
	
		forwarder = new CacheForwarder(pResourceHandler);
		
		handler = new ResourceInvalidator(forwarder);
	}
	
	/**
	 * Synchronized so only one instance is built; later calls ignore their argument until
	 * resetInstance clears the field.
	 */
	public synchronized static ForwardingCache getInstance(
			KeyEvictionListener pResourceHandler) {

		if (instance == null) {
			instance = new ForwardingCache(pResourceHandler);
		} 
		return instance;
	}	
	
	@Override
	public void onEvicted(String pResourceName) {
		
		handler.invalidate(pResourceName);
		
	}		
	
	public synchronized static void resetInstance() {
		
		//forces removal of cache and other instances
		instance = null;
	}
}
