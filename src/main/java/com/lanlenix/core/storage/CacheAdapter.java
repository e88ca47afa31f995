/*
 * Wraps one CacheEventListener so that invalidating a DN asks the shared CacheInvalidator to
 * invalidate it for that listener.
 */
package com.lanlenix.core.storage;

import com.lanlenix.core.CacheInvalidator;

public class CacheAdapter {

	private CacheEventListener cache;
	
	public CacheAdapter(CacheEventListener cache){
	
		this.cache = cache;
		
	}
	
    public void invalidate(String dn) {

        CacheInvalidator.getInstance().invalidateSubscriber(cache, dn);
        
    }  
	
}
