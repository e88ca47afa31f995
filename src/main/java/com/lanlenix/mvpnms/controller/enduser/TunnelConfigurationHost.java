package com.lanlenix.mvpnms.controller.enduser;

import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.mvpnms.controller.resource.Resource;

/**
 * Storage entity for one host in a tunnel configuration: a resource plus port and protocol
 * strings. Its type id is "1", and it does not implement StorageMarker.
 */
public class TunnelConfigurationHost extends SuperStorageEntity
{

  private static String tunnelConfigurationHostTypeId = "1";

  private String mName = null;
  private Resource mResource;

  /**
   * @uml.property name="mPorts"
   */
  private String mPorts;

  /**
   * @uml.property name="mProtocol"
   */
  private String mProtocol;

  public TunnelConfigurationHost()
  {
    super();
  }

  public TunnelConfigurationHost(String name)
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
    // The name is the storage id, so setName does not change what this returns.
    return getKey();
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
   * Returns object type id, used by storage.
   */
  @Override
  public String getTypeId()
  {
    return (tunnelConfigurationHostTypeId);
  }

  /**
   * @return the mPorts
   * 
   * @uml.property name="mPorts"
   */
  public String getPorts()
  {
    return mPorts;
  }

  /**
   * @param ports the mPorts to set
   * 
   * @uml.property name="mPorts"
   */
  public void setPorts(String ports)
  {
    mPorts = ports;
  }

  /**
   * @return the mProtocol
   * 
   * @uml.property name="mProtocol"
   */
  public String getProtocol()
  {
    return mProtocol;
  }

  /**
   * @param protocol the mProtocol to set
   * 
   * @uml.property name="mProtocol"
   */
  public void setProtocol(String protocol)
  {
    mProtocol = protocol;
  }

  /**
   * @return the mResource
   * 
   * @uml.property name="mResource"
   */
  public Resource getResource()
  {
    return mResource;
  }

  /**
   * @param resource the mResource to set
   * 
   * @uml.property name="mResource"
   */
  public void setResource(Resource resource)
  {
    mResource = resource;
  }

  /**
   * Shared by all instances and publicly writable; nothing in this class reads or changes it.
   */
  public static int tunnelConfigurationHostCount = 0;

}
