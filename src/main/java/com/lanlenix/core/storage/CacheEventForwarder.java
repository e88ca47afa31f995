/*
 * Relays each eviction notice unchanged to the listener given at construction, and registers
 * itself with the CacheInvalidator singleton while still being constructed.
 */
package com.lanlenix.core.storage;

import com.lanlenix.core.CacheInvalidator;
import com.lanlenix.core.cache.KeyEvictionListener;

public class CacheEventForwarder implements KeyEvictionListener {

   private KeyEvictionListener target;

   public CacheEventForwarder(KeyEvictionListener lstnr) {
      target = lstnr;
      CacheInvalidator.getInstance().registerSubscriber(this);
   }

   @Override
   public void onEvicted(String key) {
      target.onEvicted(key);
   }

}
