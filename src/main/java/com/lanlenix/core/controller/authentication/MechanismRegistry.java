/*
 * Keeps one shared registry of authentication mechanisms, cached by both id and name in a
 * DualIndexTable. The cache is filled when the instance is built and refilled on every reload or
 * change event from StorageConfiguration. Lookups try the cache first and fall back to storage,
 * adding what they find. As a StatusReporter it turns a mechanism's presence and active flag into
 * one of the StatusReporter codes.
 */
package com.lanlenix.core.controller.authentication;

import com.lanlenix.core.cache.DualIndexTable;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storageconfiguration.ConfigurationException;
import com.lanlenix.core.storageconfiguration.ConfigurationListener;
import com.lanlenix.core.storageconfiguration.ListenerBinding;
import com.lanlenix.core.storageconfiguration.StorageConfiguration;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class MechanismRegistry
  implements StatusReporter, ConfigurationListener
{
  private static final MechanismRegistry INSTANCE = new MechanismRegistry();

  private static CoreLogger logger = new CoreLogger();
  private DualIndexTable<AuthenticationMechanism> cache = new DualIndexTable();

  /**
   * Registers for configuration events, then does the first fill; a storage failure here is
   * swallowed, so the registry then starts with an empty cache.
   */
  private MechanismRegistry() {
    StorageConfiguration.getInstance().addListener(this);
    reloadCache();
  }

  public static MechanismRegistry getInstance() {
    return INSTANCE;
  }

  /**
   * On a cache miss this scans every stored mechanism and caches only the one whose id matches, so
   * looking up an absent id repeats the full scan each time. The variable first holds the cached
   * entry and is then reused for the storage iterator.
   */
  public AuthenticationMechanism getMechanismById(int id) throws StorageException {
    Object iterator = cache.getByIndex(id);
    if (iterator != null)
    {
      logger.messageSink.log("Had authmech in cache: {0}", iterator);
      return (AuthenticationMechanism)iterator;
    }
    iterator = AuthenticationMechanism.findAll(AuthenticationMechanism.class).iterator();
    while (((Iterator)iterator).hasNext()) {
      AuthenticationMechanism mech = (AuthenticationMechanism)((Iterator)iterator).next();

      if (mech.getId() == id) {
        this.cache.put(id, mech.getName(), mech);
        return mech;
      }
    }
    return null;
  }

  /**
   * The mechanism with the given id, or null when there is none or it cannot be read.
   */
  public AuthenticationMechanism getMechanism(int id) {
    try {
      return getMechanismById(id);
    } catch (StorageException e) {
      return null;
    }
  }

  /**
   * A cache miss builds a mechanism with only the name set and calls load(), then caches it under
   * the id and name it ends up with; a StorageException from load() reaches the caller and nothing
   * is cached.
   */
  public AuthenticationMechanism getMechanismByName(String name)
    throws StorageException
  {
    AuthenticationMechanism mech = cache.getByName(name);
    if (mech != null) {
      return mech;
    }
    mech = new AuthenticationMechanism();
    mech.setName(name);
    mech.load();
    cache.put(mech.getId(), mech.getName(), mech);
    return mech;
  }

  /**
   * Only saves the mechanism; the cache is left as it is.
   */
  @Deprecated
  public void resetMechanism(AuthenticationMechanism mech)
    throws StorageException
  {
    mech.save();
  }

  @Deprecated
  public void reinitMechanism(AuthenticationMechanism mech)
    throws StorageException
  {
    mech.save();
  }

  public static boolean isInitialized() {
    return INSTANCE != null;
  }

  @Override
  public int reportStatus(int iDefaultReport)
  {
    logger.messageSink.log("No one had reported. Taking local decision on active at least.");
    return getStatus(iDefaultReport);
  }

  /**
   * For example, an id whose mechanism exists but is inactive returns 3 (STATUS_DEACTIVE), an
   * active one returns 0 (STATUS_OK), and a storage error returns 1.
   */
  public int getStatus(int iDefaultReport)
  {
    try
    {
      // A null result for an unknown id gives STATUS_UNKNOWN.
      AuthenticationMechanism mech = getMechanismById(iDefaultReport);
      if (mech == null) {
        logger.messageSink.log("Unknown");
        return 1;
      }
      if (!mech.isActive()) {
        logger.messageSink.log("Deactive");
        return 3;
      }
    } catch (StorageException e) {
      logger.messageSink.log("Unknown");
      return 1;
    }
    logger.messageSink.log("OK");
    return 0;
  }

  /**
   * Reads all mechanisms into a new table and swaps it in only after the read finishes, so an
   * exception part way through leaves the old cache in place.
   */
  public Vector getAllMechanisms() throws StorageException
  {
    DualIndexTable newcache = new DualIndexTable();
    Iterator iterator = AuthenticationMechanism.findAll(AuthenticationMechanism.class).iterator();
    Vector result = new Vector();
    while (iterator.hasNext()) {
      AuthenticationMechanism mech = (AuthenticationMechanism)iterator.next();
      result.add(mech);
      newcache.put(mech.getId(), mech.getName(), mech);
    }
    synchronized (this.cache) {
      this.cache = newcache;
    }
    return result;
  }

  @Override
  public void reload()
    throws ConfigurationException
  {
    reloadCache();
  }

  @Override
  public void configurationChanged(ListenerBinding binding)
    throws ConfigurationException
  {
    reloadCache();
  }

  /**
   * Storage errors are ignored, keeping the previous cache.
   */
  private void reloadCache() {
    try {
      getAllMechanisms();
    } catch (StorageException e) {
    }
  }

  public Collection<AuthenticationMechanism> getCachedMechanisms() {
    return this.cache.getAll();
  }
}
