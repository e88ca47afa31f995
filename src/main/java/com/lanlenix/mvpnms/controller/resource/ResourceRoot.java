package com.lanlenix.mvpnms.controller.resource;

import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.SuperStorageEntity;

import java.util.Date;
import java.util.Vector;

/**
 * Root of a tree of resources (web server, tunnel, access service or custom): a URI, a display
 * name, the root path resource and the resources below it.
 */
public class ResourceRoot extends SuperStorageEntity
{
  protected String mDisplayName;

  protected Resource mRootPath;

  private String mURI;

  private Date mCreationDate;

  private Vector mResources = new Vector();

  public ResourceRoot()
  {
    super();
  }

  /**
   * The URI the root is found by: its resource URI, which subclasses such as WebResourceRoot
   * build from their own fields.
   */
  public String getURI()
  {
    return getResourceUri();
  }

  public void setURI(String pURI) throws StorageException
  {
    // Kept as given; no parsing here.
    mURI = pURI;
  }

  /**
   * Sets the URI from its text; subclasses parse it into their own fields.
   */
  public void applyUri(String pURI) throws StorageException
  {
    setURI(pURI);
  }

  public String getResourceUri()
  {
    return mURI;
  }

  @Override
  public String getDisplayName()
  {
    return mDisplayName;
  }

  public void setDisplayName(String pDisplayName)
  {
    mDisplayName = pDisplayName;
  }

  @Override
  public String getName()
  {
    // The display name serves as the name.
    return mDisplayName;
  }

  public String getResourceTypeId()
  {
    return "";
  }

  public int getResourceKind()
  {
    return 0;
  }

  public int getResourceType()
  {
    return 0;
  }

  public Resource getRootPath()
  {
    // Linked again on access, because the resource's root link is transient and a read does not
    // restore it.
    if (mRootPath != null && mRootPath.getResourceRoot() != this)
    {
      mRootPath.setResourceRoot(this);
    }
    return mRootPath;
  }

  public Date getCreationDate()
  {
    return mCreationDate;
  }

  public void setCreationDate(Date pCreationDate)
  {
    mCreationDate = pCreationDate;
  }

  public void addResource(Resource pResource)
  {
    // The resource is linked before it is added, so its root key and URI follow this root.
    pResource.setResourceRoot(this);
    mResources.add(pResource);
  }

  /**
   * Adds the resource below the root and, when pStore is set, stores the root with it.
   */
  public void addResource(Resource pResource, boolean pStore) throws StorageException
  {
    addResource(pResource);
    if (pStore)
    {
      // Saving through the manager also replaces the kept root with this one.
      ResourceManager.getInstance().saveRoot(this);
    }
  }

  /**
   * The container resource of the root: its root path.
   */
  public Resource getContainer()
  {
    return getRootPath();
  }

  /**
   * The key of the container resource, or null.
   */
  public String getResourceKey()
  {
    return getContainer() == null ? null : getContainer().getKey();
  }

  /**
   * The resources below the root path. The root is not stored with them, so it is set again on
   * the ones read from storage.
   */
  public Vector getResources()
  {
    for (int i = 0; i < mResources.size(); i++)
    {
      Resource r = (Resource) mResources.get(i);
      if (r.getResourceRoot() != this)
      {
        r.setResourceRoot(this);
      }
    }
    return mResources;
  }
}
