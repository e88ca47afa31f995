package com.lanlenix.mvpnms.controller.termholder;

import com.lanlenix.core.cache.KeyEvictionListener;
import com.lanlenix.mvpnms.controller.CacheInvalidationManager;

/**
 * Wrapper class which handles the registration of this listener with the common 
 * CacheInvalidationManager instance.
 */
public class CacheWrapper implements KeyEvictionListener {
	
	private KeyEvictionListener delegate;

	public CacheWrapper(KeyEvictionListener delegate) {
		this.delegate = delegate;
		// Registration happens in the constructor, so every instance subscribes to invalidations
		// for its whole life.
		CacheInvalidationManager.getInstance().registerSubscriber(this);
	}

	@Override
	public void onEvicted(String key) {
		// Evictions are passed straight on; the delegate must not be null.
		this.delegate.onEvicted(key);
	}
	
}
