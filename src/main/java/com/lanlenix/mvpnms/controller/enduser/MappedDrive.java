/*
 * A storable entity describing a drive mapping: a drive letter, a network resource string and a
 * flag for using cached credentials, with identity taken from the inherited storage key that
 * getName and getId both return.
 */
package com.lanlenix.mvpnms.controller.enduser;

import com.lanlenix.core.storage.StorageMarker;
import com.lanlenix.core.storage.SuperStorageEntity;

public class MappedDrive extends SuperStorageEntity implements StorageMarker
{

  private static String mappedDriveTypeId = "1";

  private String mName = null;
  private String mDriveLetter = null;
  /**
   * Starts as an empty string rather than null, so getNetworkResource returns "" until it is set.
   */
  private String mNetworkResource = "";
  /**
   * Defaults to true, so a new mapping uses cached credentials unless
   * setUseCachedCredentials(false) is called.
   */
  private boolean mUseCachedCredentials = true;

  public MappedDrive()
  {
    super();
  }
  
  private void initialize()
  {
  }

  public MappedDrive(String name)
  {
    super();
    mName = name;
  }

  /**
   * Returns name of object
   * 
   * @return name
   */
  @Override
  public String getName()
  {
    return getId();
  }

  /**
   * Sets name of object
   * 
   * @param name
   */
  @Override
  public void setName(String name)
  {
    mName = name;
  }

  /**
   * The storage key.
   */
  public String getId()
  {
    return getKey();
  }

  /**
   * Returns object type id, used by storage.
   */
  @Override
  public String getTypeId()
  {
    return (mappedDriveTypeId);
  }

  @Override
  public boolean equals(Object object)
  {
    // Compares by storage key only: a null key on this side always yields false, so drives without
    // a key never match, not even themselves.
    if (getId() != null && object != null && object instanceof MappedDrive)
    {
      return (getId().equals(((MappedDrive) object).getId()));
    }
    else
    {
      return false;
    }
  }

  public String getDriveLetter()
  {
    return mDriveLetter;
  }

  public void setDriveLetter(String driveLetter)
  {
    mDriveLetter = driveLetter;
  }

  public String getNetworkResource()
  {
    return mNetworkResource;
  }

  public void setNetworkResource(String networkResource)
  {
    mNetworkResource = networkResource;
  }

  public boolean isUseCachedCredentials()
  {
    return mUseCachedCredentials;
  }

  public void setUseCachedCredentials(boolean useCachedCredentials)
  {
    mUseCachedCredentials = useCachedCredentials;
  }
}
