/*
 * A storable entity that carries a name, DNS name and IP address; its identity for storage and
 * equality is the key inherited from SuperStorageEntity, which getName and getId both report.
 */
package com.lanlenix.mvpnms.controller.enduser;

import com.lanlenix.core.storage.StorageMarker;
import com.lanlenix.core.storage.SuperStorageEntity;

public class LocalLookup extends SuperStorageEntity implements StorageMarker
{

  private static String localLookupTypeId = "1";

  private String mName = null;
  private String mDnsName = null;
  private String mIpAddress = null;

  public LocalLookup()
  {
    super();
  }
  
  private void initialize()
  {
  }

  public LocalLookup(String name)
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
    // The reported name is the storage key, read through getId.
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
    return (localLookupTypeId);
  }

  @Override
  public boolean equals(Object object)
  {
    // Equal only when this id is non-null and the other object is a LocalLookup with the same id;
    // two lookups without keys are never equal, not even one compared with itself.
    if (getId() != null && object != null && object instanceof LocalLookup)
    {
      return (getId().equals(((LocalLookup) object).getId()));
    }
    else
    {
      return false;
    }
  }

  public String getDnsName()
  {
    return mDnsName;
  }

  public void setDnsName(String dnsName)
  {
    mDnsName = dnsName;
  }

  public String getIpAddress()
  {
    return mIpAddress;
  }

  public void setIpAddress(String ipAddress)
  {
    mIpAddress = ipAddress;
  }
}
