package com.lanlenix.mvpnms.controller.expression;

import com.lanlenix.core.cache.KeyEvictionListener;
import com.lanlenix.mvpnms.controller.CacheInvalidationManager;

/**
 * Registers itself for invalidations and passes eviction messages on to the wrapped listener.
 *
 */
public class CacheDelegate implements KeyEvictionListener
{

  private KeyEvictionListener delegate;


  /**
   * @param pDelegate
   */
  public CacheDelegate(KeyEvictionListener pDelegate)
  {
    delegate=pDelegate;
    // Registration happens in the constructor, so every instance becomes a subscriber as soon as
    // it is created.
    CacheInvalidationManager.getInstance().registerSubscriber(this);
  }


  @Override
  public void onEvicted(String key)
  {
    // A null delegate makes this throw NullPointerException on the first eviction.
    delegate.onEvicted(key);
  }

}
