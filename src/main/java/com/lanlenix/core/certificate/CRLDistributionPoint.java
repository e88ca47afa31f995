/*
 * Holds the settings for one CRL distribution point: its URI, a fetch time adjustment, fetch and
 * retry intervals, and a flag for using a default update time. The values are only stored and
 * returned, with no checks on range, and clear from StorageResettable is empty, so a reset leaves
 * every field as it is.
 */
package com.lanlenix.core.certificate;

import com.lanlenix.core.storage.StorageResettable;

import java.net.URI;

public class CRLDistributionPoint implements StorageResettable {

  private URI mURIAddress;
  private int mFetchTimeAdjustment;
  private int mFetchInterval;
  private int mRetryInterval;

  /**
   * Exposed as isUseDefaultUpdateTime and setUseDefaultUpdateTime.
   */
  private boolean mUseDefaultTime;

  public CRLDistributionPoint() {
    mURIAddress = null;
    // Defaults are an adjustment of 5 and intervals of 1 * 60 * 60 = 3600; this class fixes no
    // unit.
    mFetchTimeAdjustment = 5;
    mFetchInterval = 1 * 60 * 60;
    mRetryInterval = 1 * 60 * 60;
    mUseDefaultTime = false;
  }

  /**
   * fetchUpdateInterval goes to mFetchInterval and cacheRetryInterval to mRetryInterval; zero or
   * negative values are stored unchanged.
   */
  public CRLDistributionPoint(URI uriAddress, int fetchTimeAdjustment,
                              int fetchUpdateInterval, int cacheRetryInterval,
                              boolean useDefaultTime) {
    mURIAddress = uriAddress;
    mFetchTimeAdjustment = fetchTimeAdjustment;
    mFetchInterval = fetchUpdateInterval;
    mRetryInterval = cacheRetryInterval;
    mUseDefaultTime = useDefaultTime;
    setAddress(uriAddress);
  }

  public URI getAddress() {
    return mURIAddress;
  }

  public void setAddress(URI uriAddress) {
    mURIAddress = uriAddress;
  }

  public int getFetchInterval() {
    return mFetchInterval;
  }

  public void setFetchInterval(int fetchInterval) {
    mFetchInterval = fetchInterval;
  }

  public int getFetchTimeAdjustment() {
    return mFetchTimeAdjustment;
  }

  public void setFetchTimeAdjustment(int fetchTimeAdjustment) {
    mFetchTimeAdjustment = fetchTimeAdjustment;
  }

  public int getRetryInterval() {
    return mRetryInterval;
  }

  public void setRetryInterval(int retryInterval) {
    mRetryInterval = retryInterval;
  }

  public boolean isUseDefaultUpdateTime() {
    return mUseDefaultTime;
  }

  public void setUseDefaultUpdateTime(boolean useDefaultUpdateTime) {
    mUseDefaultTime = useDefaultUpdateTime;
  }

  /**
   * Nothing to reset.
   */
  @Override
  public void clear() {

  }
}
