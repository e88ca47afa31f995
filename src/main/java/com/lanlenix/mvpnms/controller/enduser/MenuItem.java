/*
 * A storable menu entry that ties a label, description, icon path, shortcut, protocol, external
 * URL and additional path to an optional resource, tunnel configuration and file sharing
 * configuration. Identity comes from the inherited storage key, which getName and getId both
 * return, and the storage type id is fixed at "10". Unlike LocalLookup, MappedDrive and
 * StaticTunnel, it overrides no equals, so comparison uses whatever SuperStorageEntity provides.
 */
package com.lanlenix.mvpnms.controller.enduser;

import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.mvpnms.controller.resource.Resource;

public class MenuItem extends SuperStorageEntity
{

  private static String menuItemTypeId = "10";

  /**
   * Linked objects are plain references stored as given by the setters; each stays null until set,
   * so readers of a new item must allow for null resource, tunnel and file sharing configuration.
   */
  private Resource mResource = null;
  private TunnelConfiguration mTunnelConfiguration = null;
  private FileSharingConfiguration mFileSharingConfiguration = null;
  private String mAdditionalPath = null;
  private String mDescription = null;
  private String mLabel = null;
  private String mIconPath = null;
  private String mShortcut = null;
  private String mProtocol = null;
  private String mExternalUrl = null;
  /**
   * New items are active by default; isActive reports false only after setActive(false).
   */
  private boolean mActive = true;
  /**
   * Defaults to false, unlike mActive, so URL hiding has to be switched on explicitly.
   */
  private boolean mHideURLsInFrameset=false;
  
 
  @Override
  public String getName()
  {
    // The name is the storage key via getId; because setName discards its argument, the reported
    // name changes only when the key does.
    return getId();
  }

  /**
   * Menu items ignore the name.
   */
  @Override
  public void setName(String name)
  {
  }

  /**
   * The storage key.
   */
  public String getId()
  {
    return getKey();
  }

  @Override
  public String getTypeId()
  {
    return (menuItemTypeId);
  }

  public String getDescription()
  {
    return mDescription;
  }

  public void setDescription(String description)
  {
    mDescription = description;
  }

  public String getAdditionalPath()
  {
    return mAdditionalPath;
  }

  public void setAdditionalPath(String path)
  {
    mAdditionalPath = path;
  }

  public String getIconPath()
  {
    return mIconPath;
  }

  public void setIconPath(String iconPath)
  {
    mIconPath = iconPath;
  }

  public String getLabel()
  {
    return mLabel;
  }

  public void setLabel(String label)
  {
    mLabel = label;
  }

  public Resource getResource()
  {
    return mResource;
  }

  public void setResource(Resource resource)
  {
    mResource = resource;
  }

  public TunnelConfiguration getTunnelConfiguration()
  {
    return mTunnelConfiguration;
  }

  public void setTunnelConfiguration(TunnelConfiguration tunnelConfiguration)
  {
    mTunnelConfiguration = tunnelConfiguration;
  }

  public String getShortcut()
  {
    return mShortcut;
  }

  public void setShortcut(String shortcut)
  {
    mShortcut = shortcut;
  }

  public FileSharingConfiguration getFileSharingConfiguration()
  {
    return mFileSharingConfiguration;
  }

  public void setFileSharingConfiguration(FileSharingConfiguration fileSharingConfiguration)
  {
    mFileSharingConfiguration = fileSharingConfiguration;
  }

  public String getProtocol()
  {
    return mProtocol;
  }

  public void setProtocol(String protocol)
  {
    mProtocol = protocol;
  }

  public String getExternalUrl()
  {
    return mExternalUrl;
  }

  public void setExternalUrl(String externalUrl)
  {
    mExternalUrl = externalUrl;
  }

  public boolean isActive()
  {
    return mActive;
  }

  public void setActive(boolean active)
  {
    mActive = active;
  }

  public boolean isHideURLsInFrameset()
  {
    return mHideURLsInFrameset;
  }

  public void setHideURLsInFrameset(boolean hideURLsInFrameset)
  {
    mHideURLsInFrameset = hideURLsInFrameset;
  }
}
