/*
 * Holds one CacheEventForwarder and, on invalidate, asks the shared CacheInvalidator to invalidate
 * the given DN for that forwarder.
 */
package com.lanlenix.core.storage;

import com.lanlenix.core.CacheInvalidator;

public class EntityCacheAdapter {

	private CacheEventForwarder entityStore;
	
	public EntityCacheAdapter(CacheEventForwarder forwarder){
		
		this.entityStore = forwarder;
		
	}
	
    public void invalidate(String dn) {

        CacheInvalidator.getInstance().invalidateSubscriber(entityStore,dn);
        
    }  	
	
}
