/*
 * Lazily created singleton that turns each evicted key into an invalidation, routed through an
 * EntityCacheAdapter that wraps a CacheEventForwarder built around the listener.
 */
package com.lanlenix.core.storage;

import com.lanlenix.core.cache.KeyEvictionListener;
import com.lanlenix.core.settings2.SharedCounters;

public class PersistentStorage extends SharedCounters implements KeyEvictionListener{

	private CacheEventForwarder store;
	private EntityCacheAdapter adapter;
    private static PersistentStorage instance;
    
    private PersistentStorage(KeyEvictionListener listener) {
    	
    	store = new CacheEventForwarder(listener);
    	this.adapter = new EntityCacheAdapter(store);
    	
    }
    
    /**
     * The listener is used only when the instance is first built. Later calls return that instance
     * and ignore their argument until clearInstance runs.
     */
    public static synchronized PersistentStorage getInstance(KeyEvictionListener listener){
        
        if (instance == null){
            instance = new PersistentStorage(listener);
        }
        
        return instance;
    }
    
	@Override
	public void onEvicted(String key) {
		
		this.adapter.invalidate(key);
		
	}    
    
	public static synchronized void clearInstance() {
		
		PersistentStorage.instance = null;
		
	}  
    
}
