package com.lanlenix.mvpnms.controller.expression;

import com.lanlenix.core.cache.KeyEvictionListener;
import com.lanlenix.core.settings2.SharedCounters;

/**
 * Singleton that forwards cache evictions of expression keys to a refresher,
 * which broadcasts them to the registered delegate.
 */
public class ExpressionCacheManager extends SharedCounters implements KeyEvictionListener
{

  private  static ExpressionCacheManager instance;

  /**
   * The delegate is used only on the first call; later calls return the existing instance and
   * ignore their argument.
   */
  public static synchronized ExpressionCacheManager getInstance(KeyEvictionListener pDelegate)
  {
    if (instance == null)
    {
      instance = new ExpressionCacheManager(pDelegate);
    }

    return instance;
  }

  private CacheRefresher refresher;

  private CacheDelegate delegate;

  private ExpressionCacheManager(KeyEvictionListener pDelegate)
  {
    super();
    this.delegate=new CacheDelegate(pDelegate);
    // The delegate registers itself for invalidations while being constructed, before the
    // refresher exists.
    refresher= new CacheRefresher(this.delegate);
  }

/**
 * @see com.lanlenix.core.cache.KeyEvictionListener#onEvicted(String)
 */
  @Override
  public void onEvicted(String key)
  {
    refresher.refresh(key);
  }

  /**
   * Drops the singleton instance.
   */
  public static synchronized void reset()
  {
    // Clears the reference only; the earlier CacheDelegate stays registered with the invalidation
    // manager.
    instance = null;
  }
}
