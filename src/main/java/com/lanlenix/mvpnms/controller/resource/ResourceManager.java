package com.lanlenix.mvpnms.controller.resource;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.SearchRuleStore;
import com.lanlenix.core.storage.StorageException;

import java.util.Iterator;
import java.util.Vector;

/**
 * Keeps the resource roots and finds the resource that governs a requested URI.
 */
public class ResourceManager
{
  private static ResourceManager instance;

  private static final CoreLogger log = new CoreLogger();

  /** roots in the order they were saved */
  private final Vector roots = new Vector();

  /** false until the stored roots are read, and again after invalidateCache */
  private boolean loaded = false;

  private ResourceManager()
  {
  }

  public static synchronized ResourceManager getInstance()
  {
    if (instance == null)
    {
      instance = new ResourceManager();
    }
    return instance;
  }

  /**
   * Keeps the root (replacing one with the same key) and stores it.
   */
  public synchronized void saveRoot(ResourceRoot pRoot) throws StorageException
  {
    // Kept before storing, so the kept root is replaced even when save throws.
    keep(pRoot);
    SearchRuleStore.getInstance().save(pRoot);
  }

  synchronized void keep(ResourceRoot pRoot)
  {
    Vector roots = roots();
    for (int i = 0; i < roots.size(); i++)
    {
      ResourceRoot r = (ResourceRoot) roots.get(i);
      // Matched by identity or by an equal non-null key; a root without a key is only replaced by
      // itself.
      if (r == pRoot || (r.getKey() != null && r.getKey().equals(pRoot.getKey())))
      {
        // Replaced in place, so the order of the roots stays the same.
        roots.set(i, pRoot);
        return;
      }
    }
    roots.add(pRoot);
  }

  /**
   * Brings an access service root in line with the other roots and keeps it: a missing root path
   * is made as for a new access service, and the root path is marked as root.
   */
  public synchronized void updateAccessRoot(ASResourceRoot pRoot)
  {
    if (pRoot.getRootPath() == null)
    {
      // Takes the root path that a new ASResourceRoot with the same display name builds.
      pRoot.mRootPath = new ASResourceRoot(pRoot.getDisplayName()).mRootPath;
    }
    pRoot.getRootPath().markAsRoot();
    keep(pRoot);
  }

  /**
   * The root with that key, or null.
   */
  public synchronized ResourceRoot findResourceRoot(String pKey)
  {
    for (Iterator it = roots().iterator(); it.hasNext(); )
    {
      ResourceRoot r = (ResourceRoot) it.next();
      if (r.getKey() != null && r.getKey().equals(pKey))
      {
        return r;
      }
    }
    return null;
  }

  /**
   * The root with that key; StorageException code 3 when there is none.
   */
  public ResourceRoot getResourceRoot(String pKey) throws StorageException
  {
    ResourceRoot r = findResourceRoot(pKey);
    if (r == null)
    {
      throw new StorageException("No resource root " + pKey, 3);
    }
    return r;
  }

  /**
   * The root the resource belongs to, or null.
   */
  public ResourceRoot getRoot(Resource pResource)
  {
    if (pResource == null)
    {
      return null;
    }
    // A resource read from storage has no root until a root's getResources sets it, so its root
    // key is used instead.
    if (pResource.getResourceRoot() != null)
    {
      return pResource.getResourceRoot();
    }
    return findResourceRoot(pResource.getRootKey());
  }

  /**
   * The resource with that key; StorageException code 3 when there is none.
   */
  public synchronized Resource getResource(String pKey) throws StorageException
  {
    for (Iterator it = roots().iterator(); it.hasNext(); )
    {
      ResourceRoot r = (ResourceRoot) it.next();
      Vector all = new Vector(r.getResources());
      // The root path is checked first; a null root path is passed over by the res != null test.
      all.add(0, r.getRootPath());
      for (Iterator j = all.iterator(); j.hasNext(); )
      {
        Resource res = (Resource) j.next();
        if (res != null && res.getKey() != null && res.getKey().equals(pKey))
        {
          return res;
        }
      }
    }
    throw new StorageException("No resource " + pKey, 3);
  }

  /**
   * The resource whose URI is the longest prefix of pUri (compared ignoring case), or null.
   */
  public synchronized Resource findResource(String pUri)
  {
    if (pUri == null)
    {
      return null;
    }
    // Both sides are lower-cased, so matching ignores case.
    String uri = pUri.toLowerCase();
    Resource best = null;
    int bestLength = -1;
    for (Iterator it = roots().iterator(); it.hasNext(); )
    {
      ResourceRoot r = (ResourceRoot) it.next();
      Vector all = new Vector(r.getResources());
      if (r.getRootPath() != null)
      {
        all.add(0, r.getRootPath());
      }
      for (Iterator j = all.iterator(); j.hasNext(); )
      {
        Resource res = (Resource) j.next();
        String ru = res.getURI();
        if (ru == null)
        {
          continue;
        }
        ru = ru.toLowerCase();
        // A prefix counts only at a segment boundary: "/app" matches "/app", "/app/x" and "/app?q"
        // but not "/apple". Only a strictly longer URI replaces the best, so on equal length the
        // earlier root wins.
        if (uri.startsWith(ru) && ru.length() > bestLength
            && (uri.length() == ru.length() || ru.endsWith("/") || uri.charAt(ru.length()) == '/' || uri.charAt(ru.length()) == '?'))
        {
          best = res;
          bestLength = ru.length();
        }
      }
    }
    return best;
  }

  /**
   * The access rules that apply to the resource: its own, or those of the nearest resource above
   * it that has some.
   */
  public synchronized Vector getEffectiveAccessRules(Resource pResource)
  {
    Resource r = pResource;
    // pResource and its URI must not be null.
    String uri = r.getURI();
    // Climbs until it reaches a resource with rules or a root.
    while (r != null && (r.getAccessRules() == null || r.getAccessRules().isEmpty()) && !r.isRoot())
    {
      // Cuts off the last segment: "/a/b/c" becomes "/a/b/", and "/a/b/" becomes "/a/".
      int cut = uri.lastIndexOf('/', uri.endsWith("/") ? uri.length() - 2 : uri.length() - 1);
      if (cut < 0)
      {
        break;
      }
      uri = uri.substring(0, cut + 1);
      Resource above = findResource(uri);
      // When the shorter URI still resolves to the same resource, the root path is taken so the
      // loop moves up.
      if (above == r)
      {
        above = r.getResourceRoot() == null ? null : r.getResourceRoot().getRootPath();
      }
      r = above;
    }
    // No rules found gives a new empty Vector, never null.
    return r == null || r.getAccessRules() == null ? new Vector() : r.getAccessRules();
  }

  /**
   * Drops the kept roots, so that they are read again.
   */
  public synchronized void invalidateCache()
  {
    log.trace("Resource cache invalidated");
    // Roots only kept by updateAccessRoot were never saved here, so they come back only if stored
    // by something else.
    roots.clear();
    loaded = false;
  }

  /**
   * The kept roots; the stored ones are read first when they have not been read since the start
   * or the last invalidateCache.
   */
  private synchronized Vector roots()
  {
    if (!loaded)
    {
      // Set before reading, because findResourceRoot below calls roots() again and would otherwise
      // read the store recursively.
      loaded = true;
      try
      {
        Vector stored = SearchRuleStore.getInstance().findAllOfClass(ResourceRoot.class);
        for (Iterator it = stored.iterator(); it.hasNext(); )
        {
          ResourceRoot r = (ResourceRoot) it.next();
          // A stored root whose key is already kept is skipped, so the kept one wins.
          if (findResourceRoot(r.getKey()) == null)
          {
            roots.add(r);
          }
        }
      }
      catch (StorageException e)
      {
        log.warn("Resource roots", "cannot read the stored resource roots: " + e.getMessage());
        // Reset so that the next call tries the store again.
        loaded = false;
      }
    }
    return roots;
  }
}
