package com.lanlenix.core.controller.authentication;

import com.lanlenix.core.storage.StorageResettable;

/**
 * One key and value pair of an authentication mechanism's (or mechanism server's) configuration.
 * It is kept inside the mechanism's configuration list, so the key here is the configuration key,
 * not a storage key.
 */
public class MechanismConfiguration implements StorageResettable
{
  /**
   * Keep this value as long as stored instances must still deserialize; changing it stops older
   * serialized forms from loading.
   */
  private static final long serialVersionUID = -2215471920475342096L;

  private String mKey;
  private String mValue;

  /**
   * Key and value stay null until set.
   */
  public MechanismConfiguration()
  {
  }

  public MechanismConfiguration(String key, String value)
  {
    this.mKey = key;
    this.mValue = value;
  }

  public String getKey()
  {
    return this.mKey;
  }

  public void setKey(String key)
  {
    this.mKey = key;
  }

  public String getValue()
  {
    return this.mValue;
  }

  public void setValue(String value)
  {
    this.mValue = value;
  }

  @Override
  public void clear()
  {
  }

  /**
   * A key "port" with value "1812" prints as "MechConf(port=1812)"; a null key or value prints as
   * "null".
   */
  public String toString()
  {
    return "MechConf(" + this.mKey + "=" + this.mValue + ")";
  }
}
