package com.lanlenix.mvpnms.controller.expression;

import com.lanlenix.mvpnms.controller.CacheInvalidationManager;

/**
 * Sends an invalidation for a cache key.
 *
 */
public class CacheRefresher
{

  private CacheDelegate cache;


  /**
   * Constructor for CacheRefresher.
   * @param pCache
   */
  public CacheRefresher(CacheDelegate pCache)
  {
    cache=pCache;
  }

  public void refresh(String key)
  {
    // Sends the key together with the delegate, which CacheInvalidationManager uses to reach the
    // registered subscriber.
    CacheInvalidationManager.getInstance().sendInvalidation(cache,key);
  }
}
