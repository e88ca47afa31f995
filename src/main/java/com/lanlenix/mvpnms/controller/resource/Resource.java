package com.lanlenix.mvpnms.controller.resource;

import com.lanlenix.core.storage.SearchRuleStore;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.SuperStorageEntity;

import java.util.Date;
import java.util.Vector;

/**
 * A path under a resource root, with the access rules that protect it. A resource without rules
 * of its own inherits those of the nearest resource above it.
 */
public class Resource extends SuperStorageEntity
{
  private String mPath;

  private String mRootKey;

  private String mRootName;

  /**
   * Not reset by initialize, initFeatures or applyDefaults.
   */
  private boolean mSystemPath = false;

  private Vector mAccessRules = new Vector();

  private Vector mExcludedResources = new Vector();

  private boolean mRoot = false;

  private boolean mProtected = true;

  private boolean mInherited = false;

  private boolean mCacheable = true;

  private boolean mDirectory = true;

  private boolean mLocal = false;

  private boolean mSslRequired = false;

  private boolean mEnabled = true;

  private boolean mReadOnly = false;

  private int mAuthLevel = 0;

  private int mEncryptionLevel = 0;

  private int mResourceType = 0;

  private Date mCreationDate;

  /**
   * Not stored with the resource. ResourceRoot.getResources and getRootPath set it again after a
   * read; until then update and persist write the resource on its own.
   */
  private transient ResourceRoot mResourceRoot;

  public Resource()
  {
    super();
  }

  public Resource(String pPath)
  {
    this(pPath, null);
  }

  public Resource(String pPath, String pRootKey)
  {
    super();
    mPath = pPath;
    mRootKey = pRootKey;
    // The path is also the storage name.
    setName(pPath);
  }

  /** resets the flags to those of a new resource */
  public void initialize()
  {
    mProtected = true;
    mInherited = false;
    mEnabled = true;
    mReadOnly = false;
    // A new Vector, so a list handed out earlier by getAccessRules no longer holds this resource's
    // rules.
    mAccessRules = new Vector();
  }

  /** resets the features (cache, ssl, levels) to their defaults */
  public void initFeatures()
  {
    mCacheable = true;
    mSslRequired = false;
    mAuthLevel = 0;
    mEncryptionLevel = 0;
  }

  /** resets flags and features to those of a new resource; the system path flag stays */
  public void applyDefaults()
  {
    initialize();
    initFeatures();
  }

  public void markAsRoot()
  {
    mRoot = true;
    // A root is always a directory.
    mDirectory = true;
  }

  public boolean isRoot()
  {
    return mRoot;
  }

  public String getPath()
  {
    return mPath;
  }

  public String getRootKey()
  {
    return mRootKey;
  }

  public void setRootKey(String pRootKey)
  {
    mRootKey = pRootKey;
  }

  public void setRootName(String pRootName)
  {
    mRootName = pRootName;
  }

  public void setSystemPath(boolean pSystemPath)
  {
    mSystemPath = pSystemPath;
  }

  /**
   * Writes the change: the root that holds the resource is stored, a resource stored on its own
   * is updated (StorageException code 3 when it is not stored).
   */
  public void update() throws StorageException
  {
    // A resource held by a root is written by saving the whole root, which also replaces the kept
    // root with the same key.
    if (mResourceRoot != null)
    {
      ResourceManager.getInstance().saveRoot(mResourceRoot);
    }
    else
    {
      SearchRuleStore.getInstance().update(this);
    }
  }

  /**
   * A resource held by a root is written with its root; one stored on its own as itself.
   */
  @Override
  public void persist() throws StorageException
  {
    if (mResourceRoot != null)
    {
      ResourceManager.getInstance().saveRoot(mResourceRoot);
    }
    else
    {
      super.persist();
    }
  }

  ResourceRoot getResourceRoot()
  {
    return mResourceRoot;
  }

  void setResourceRoot(ResourceRoot pRoot)
  {
    mResourceRoot = pRoot;
    // Takes over the root's key so getRootKey agrees with the root; pRoot must not be null.
    mRootKey = pRoot.getKey();
  }

  /**
   * The URI of the root followed by the path of this resource.
   */
  public String getURI()
  {
    if (mResourceRoot == null || mResourceRoot.getURI() == null)
    {
      // Without a root or root URI, the bare path is the URI; null when the path is null.
      return mPath;
    }
    String base = mResourceRoot.getURI();
    String path = mPath == null ? "" : mPath;
    if (base.endsWith("/") && path.startsWith("/"))
    {
      path = path.substring(1);
    }
    return base + path;
  }

  public Vector getAccessRules()
  {
    return mAccessRules;
  }

  public void setAccessRules(Vector pAccessRules)
  {
    mAccessRules = pAccessRules;
    // Rules set here are the resource's own, so they are no longer marked inherited.
    mInherited = false;
  }

  public Vector getExcludedResources()
  {
    return mExcludedResources;
  }

  public boolean isProtected()
  {
    return mProtected;
  }

  public void setProtected(boolean pProtected)
  {
    mProtected = pProtected;
  }

  public boolean isInherited()
  {
    return mInherited;
  }

  public void setInherited(boolean pInherited)
  {
    mInherited = pInherited;
  }

  public boolean isCacheable()
  {
    return mCacheable;
  }

  public void setCacheable(boolean pCacheable)
  {
    mCacheable = pCacheable;
  }

  public boolean isDirectory()
  {
    return mDirectory;
  }

  public void setDirectory(boolean pDirectory)
  {
    mDirectory = pDirectory;
  }

  public boolean isLocal()
  {
    return mLocal;
  }

  public void setLocal(boolean pLocal)
  {
    mLocal = pLocal;
  }

  public boolean isSslRequired()
  {
    return mSslRequired;
  }

  public void setSslRequired(boolean pSslRequired)
  {
    mSslRequired = pSslRequired;
  }

  public boolean isEnabled()
  {
    return mEnabled;
  }

  public void setEnabled(boolean pEnabled)
  {
    mEnabled = pEnabled;
  }

  public boolean isReadOnly()
  {
    return mReadOnly;
  }

  public void setReadOnly(boolean pReadOnly)
  {
    mReadOnly = pReadOnly;
  }

  public int getAuthLevel()
  {
    return mAuthLevel;
  }

  public void setAuthLevel(int pAuthLevel)
  {
    mAuthLevel = pAuthLevel;
  }

  public int getEncryptionLevel()
  {
    return mEncryptionLevel;
  }

  public void setEncryptionLevel(int pEncryptionLevel)
  {
    mEncryptionLevel = pEncryptionLevel;
  }

  public int getResourceType()
  {
    return mResourceType;
  }

  public void setResourceType(int pResourceType)
  {
    mResourceType = pResourceType;
  }

  public Date getCreationDate()
  {
    return mCreationDate;
  }

  public void setCreationDate(Date pCreationDate)
  {
    mCreationDate = pCreationDate;
  }

  @Override
  public String toString()
  {
    // Null when there is neither a root URI nor a path.
    return getURI();
  }
}
