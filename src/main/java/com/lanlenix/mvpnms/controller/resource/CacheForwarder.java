/*
 * Passes each eviction notice straight to the wrapped listener; the constructor registers the new
 * instance as a subscriber of the CacheInvalidationManager singleton.
 */
package com.lanlenix.mvpnms.controller.resource;

import com.lanlenix.core.cache.KeyEvictionListener;
import com.lanlenix.mvpnms.controller.CacheInvalidationManager;

public class CacheForwarder implements KeyEvictionListener {

	private KeyEvictionListener delegate;
	
	public CacheForwarder(KeyEvictionListener delegate) {
		
		this.delegate = delegate;
		
		CacheInvalidationManager.getInstance().registerSubscriber(this);
	}

	@Override
	public void onEvicted(String pResourceName) {

		delegate.onEvicted(pResourceName);
		
	}		
}
