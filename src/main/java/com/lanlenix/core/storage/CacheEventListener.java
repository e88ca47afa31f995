/*
 * Passes every onEvicted call straight to its target listener, and registers itself as a
 * subscriber of the CacheInvalidator singleton from the constructor.
 */
package com.lanlenix.core.storage;

import com.lanlenix.core.CacheInvalidator;
import com.lanlenix.core.cache.KeyEvictionListener;

public class CacheEventListener implements KeyEvictionListener {

   private KeyEvictionListener target = null;

   public CacheEventListener(KeyEvictionListener target) {
      this.target = target;
      CacheInvalidator.getInstance().registerSubscriber(this);
   }

   @Override
   public void onEvicted(String key) {
     target.onEvicted(key);
   }

}
