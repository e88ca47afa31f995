package com.lanlenix.mvpnms.controller.termholder;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.SearchRuleStore;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.mvpnms.controller.expression.ExpressionManager;
import com.lanlenix.mvpnms.controller.expression.term.TermHolder;
import com.lanlenix.mvpnms.controller.expression.term.TermMethodHolder;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Keeps the term holders (custom terms) by name and hands them to the terms that use them.
 */
public class TermHolderManager implements com.lanlenix.mvpnms.controller.expression.term.TermHolderManager
{
  private static TermHolderManager instance;

  private static final CoreLogger log = new CoreLogger();

  /** holders by lower-cased name */
  private final Hashtable holders = new Hashtable();

  private TermHolderManager()
  {
  }

  public static synchronized TermHolderManager getInstance()
  {
    if (instance == null)
    {
      instance = new TermHolderManager();
    }
    return instance;
  }

  private static String nameOf(Object pHolder)
  {
    String name = ((BaseTermHolder) pHolder).getStorageName();
    // Holders without a storage name are all kept under the empty string, so each replaces the one
    // before.
    return name == null ? "" : name.toLowerCase();
  }

  /**
   * Keeps the holder; stores it too when pStore is set.
   */
  public void addHolder(BaseTermHolder pHolder, boolean pStore) throws StorageException
  {
    // Kept before storing, so the holder can be found even when save throws.
    holders.put(nameOf(pHolder), pHolder);
    if (pStore)
    {
      SearchRuleStore.getInstance().save(pHolder);
    }
    // An expression is created only for a named holder.
    if (pHolder.getStorageName() != null)
    {
      ExpressionManager.getInstance().createExpression(pHolder.getStorageName());
    }
  }

  public void storeHolder(BaseTermHolder pHolder, boolean pStore) throws StorageException
  {
    addHolder(pHolder, pStore);
  }

  public void storeHolder(BaseTermHolder pHolder) throws StorageException
  {
    addHolder(pHolder, true);
  }

  public void register(BaseTermHolder pHolder, boolean pStore) throws StorageException
  {
    addHolder(pHolder, pStore);
  }

  /**
   * Holder of class pClass named pName; StorageException code 3 when there is none.
   */
  public BaseTermHolder findHolder(Class pClass, String pName) throws StorageException
  {
    Object h = findHolder(pName);
    // A holder of another class is reported the same as a missing one.
    if (h != null && pClass.isInstance(h))
    {
      return (BaseTermHolder) h;
    }
    throw new StorageException("No " + pClass.getName() + " named " + pName, 3);
  }

  /**
   * Holder named pName, or null. One not kept yet (stored before this run, or dropped by refresh)
   * is read from the store.
   */
  public TermHolder findHolder(String pName)
  {
    if (pName == null)
    {
      return null;
    }
    // The key is lower-cased, so lookup ignores case.
    Object h = holders.get(pName.toLowerCase());
    if (h == null)
    {
      try
      {
        Vector stored = SearchRuleStore.getInstance().findByName(BaseTermHolder.class, pName);
        if (!stored.isEmpty())
        {
          // The first stored match is taken and kept under its own storage name, which may differ
          // in case from pName.
          h = stored.get(0);
          holders.put(nameOf(h), h);
        }
      }
      catch (StorageException e)
      {
        // A read failure is logged and gives null, the same as not found; the next call tries the
        // store again.
        log.messageSink.warn("Cannot read term holder {0}: {1}", new Object[] { pName, e.getMessage() });
      }
    }
    return (TermHolder) h;
  }

  /**
   * All holders of class pClass.
   */
  public List getHolders(Class pClass)
  {
    List result = new ArrayList();
    // Lists only the holders kept in memory; stored holders not looked up yet are not read.
    for (Enumeration e = holders.elements(); e.hasMoreElements(); )
    {
      Object h = e.nextElement();
      if (pClass.isInstance(h))
      {
        result.add(h);
      }
    }
    return result;
  }

  /**
   * The values the holder's lookup gives for the attribute map; one value means a match.
   */
  public Vector findMatches(BaseTermHolder pHolder, Map pAttributes)
  {
    Vector result = new Vector();
    if (pAttributes == null)
    {
      return result;
    }
    // Keyed by the holder's lookup name; a collection gives each of its elements, any other value
    // itself.
    Object v = pAttributes.get(pHolder.getLookupName());
    if (v instanceof java.util.Collection)
    {
      result.addAll((java.util.Collection) v);
    }
    else if (v != null)
    {
      result.add(v);
    }
    return result;
  }

  /**
   * The user names the holder lists as members.
   */
  public Vector getMembers(BaseTermHolder pHolder)
  {
    Vector result = new Vector();
    // Other holder kinds have no members and give an empty Vector.
    if (pHolder instanceof UserPropertyHolder)
    {
      result.addAll(((UserPropertyHolder) pHolder).getValues());
    }
    return result;
  }

  /**
   * Drops the kept holders so that they are read again.
   */
  public synchronized void refresh()
  {
    // Stored holders are read again by findHolder on demand; holders that were never stored are
    // gone.
    holders.clear();
  }

  @Override
  public TermMethodHolder getMethodHolder()
  {
    return SystemTermMethods.getInstance();
  }

  @Override
  public TermHolder lookupHolder(Object pKey) throws StorageException
  {
    // A holder passed as key is returned as it is; any other key is looked up by its string form,
    // so null looks up "null".
    if (pKey instanceof TermHolder)
    {
      return (TermHolder) pKey;
    }
    return findHolder(String.valueOf(pKey));
  }

  /**
   * Holder named pName of the class pImplementor.
   */
  @Override
  public TermHolder lookupHolder(String pImplementor, String pName) throws StorageException
  {
    TermHolder h = findHolder(pName);
    // A null or empty implementor accepts any class; otherwise the exact class name must match,
    // and subclasses do not.
    if (h != null && (pImplementor == null || pImplementor.length() == 0 || h.getClass().getName().equals(pImplementor)))
    {
      return h;
    }
    return null;
  }
}
