/*
 * A storable, serializable description of a static tunnel: a tunnel resource root plus client
 * address and port, resource port, protocol and per-connection flags. Identity and name come from
 * the inherited storage key through getId, and equals compares only that key. toString renders the
 * root's display name and host, falling back to the inherited string when no root is set.
 */
package com.lanlenix.mvpnms.controller.enduser;

import com.lanlenix.core.storage.StorageMarker;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.mvpnms.controller.resource.TunnelResourceRoot;

import java.io.Serializable;

public class StaticTunnel extends SuperStorageEntity implements Serializable, StorageMarker
{

  private static String staticTunnelTypeId = "1";

  private String mName = null;

  private TunnelResourceRoot mTunnelResourceRoot;
  
  private String mPorts;
  /**
   * Protocol defaults to "TCP"; setProtocol stores any string without checking it.
   */
  private String mProtocol = "TCP";

  private String mClientIpAddress = "127.0.0.1";
  private Integer mClientPort;
  private Integer mResourcePort;
  private boolean mConfirmConnections;
  /**
   * TCP no-delay is on by default, while connection confirmation and the scripted resource flag
   * start off.
   */
  private boolean mTcpNoDelay = true;
  private boolean mScriptedResource = false;

  public StaticTunnel()
  {
    super();
  }

  private void initialize()
  {
  }

  public StaticTunnel(String name)
  {
    super();
    mName = name;
  }

  public boolean isScriptedResource()
  {
    return mScriptedResource;
  }

  public void setScriptedResource(boolean scripted)
  {
    mScriptedResource = scripted;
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
    return (staticTunnelTypeId);
  }

  public String getProtocol()
  {
    return mProtocol;
  }

  public void setProtocol(String protocol)
  {
    mProtocol = protocol;
  }

  public TunnelResourceRoot getTunnelResourceRoot()
  {
    return mTunnelResourceRoot;
  }

  public void setTunnelResourceRoot(TunnelResourceRoot root)
  {
    mTunnelResourceRoot = root;
  }

  public String getClientIpAddress()
  {
    return mClientIpAddress;
  }

  public void setClientIpAddress(String clientIpAddress)
  {
    mClientIpAddress = clientIpAddress;
  }

  public Integer getClientPort()
  {
    return mClientPort;
  }

  public void setClientPort(Integer clientPort)
  {
    mClientPort = clientPort;
  }

  public boolean isConfirmConnections()
  {
    return mConfirmConnections;
  }

  public void setConfirmConnections(boolean confirmConnections)
  {
    mConfirmConnections = confirmConnections;
  }

  public Integer getResourcePort()
  {
    return mResourcePort;
  }

  public void setResourcePort(Integer resourcePort)
  {
    mResourcePort = resourcePort;
  }

  public boolean isTcpNoDelay()
  {
    return mTcpNoDelay;
  }

  public void setTcpNoDelay(boolean tcpNoDelay)
  {
    mTcpNoDelay = tcpNoDelay;
  }

  @Override
  public boolean equals(Object object)
  {
    // A null key on this side returns false, so two tunnels without keys, or one compared with
    // itself, are unequal.
    if (getId() != null && object != null && object instanceof StaticTunnel)
    {
      return (getId().equals(((StaticTunnel) object).getId()));
    }
    else
    {
      return false;
    }
  }

  @Override
  public String toString()
  {
    // Without a tunnel resource root this falls back to the inherited representation.
    if (mTunnelResourceRoot == null)
    {
      return super.toString();
    }
    // With a root whose display name is "Mail" and host is "srv1", this yields "Mail (srv1)"; a
    // null display name or host prints as "null".
    return mTunnelResourceRoot.getDisplayName() + " (" 
      + mTunnelResourceRoot.getHost() + ")";
  }

}
