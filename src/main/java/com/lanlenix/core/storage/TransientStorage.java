/*
 * Lazily created singleton that turns each evicted key into an invalidation through a CacheAdapter
 * wrapping a CacheEventListener built around the given listener.
 */
package com.lanlenix.core.storage;

import com.lanlenix.core.cache.KeyEvictionListener;
import com.lanlenix.core.settings2.SharedCounters;

public class TransientStorage extends SharedCounters implements KeyEvictionListener{
   
	private CacheEventListener cache;
	private CacheAdapter adapter;
    private static TransientStorage instance;
    
    private TransientStorage(KeyEvictionListener listener) {
    	
    	cache = new CacheEventListener(listener);
    	this.adapter = new CacheAdapter(cache);
    	
    }
    
    /**
     * Only the first call's listener is used; after clearInstance, the next call builds a fresh
     * instance with its own listener.
     */
    public static synchronized TransientStorage getInstance(KeyEvictionListener listener){
        
        if (instance == null){
            instance = new TransientStorage(listener);
        }
        
        return instance;
    }
    
	@Override
	public void onEvicted(String key) {
		
		this.adapter.invalidate(key);
		
	}    
   
	public static synchronized void clearInstance() {
		
		TransientStorage.instance = null;
		
	}  

}
