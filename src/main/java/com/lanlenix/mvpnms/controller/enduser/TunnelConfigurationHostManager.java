package com.lanlenix.mvpnms.controller.enduser;

import com.lanlenix.core.storage.SearchRuleStore;
import com.lanlenix.core.storage.StorageException;

import java.util.Vector;

/**
 * Lazily created single instance that routes TunnelConfigurationHost storage calls to
 * SearchRuleStore.
 */
public class TunnelConfigurationHostManager
{

  private static TunnelConfigurationHostManager instance = null;

  /**
   * Registration runs once, when the first instance is built, so the store knows the host class
   * before any call below reaches it.
   */
  private TunnelConfigurationHostManager()
  {

    // Register the host class with the store
    SearchRuleStore.getInstance().register(TunnelConfigurationHost.class);
  }

  public static TunnelConfigurationHostManager getInstance()
  {
    if (instance == null)
    {
      instance = new TunnelConfigurationHostManager();
    }
    return instance;
  }

  /**
   * Persists the entity
   * 
   * @param host
   *          host to create
   * @throws StorageException
   */
  public void create(TunnelConfigurationHost host) throws StorageException
  {
    SearchRuleStore.getInstance().create(host);
  }

  public void update(TunnelConfigurationHost host) throws StorageException
  {
    SearchRuleStore.getInstance().update(host);
  }

  public void delete(TunnelConfigurationHost host) throws StorageException
  {
    SearchRuleStore.getInstance().delete(host);
  }

  /**
   * Creates a host
   * 
   * @param typeId id given to the new host
   * @return a newly created host
   */
  public TunnelConfigurationHost createHost(String typeId) throws StorageException
  {

    TunnelConfigurationHost host = new TunnelConfigurationHost();
    // The given string becomes the storage id and therefore also the host's name. It is set before
    // prepare runs.
    host.setId(typeId);
    // The host is prepared but not stored; call create to persist it.
    SearchRuleStore.getInstance().prepare(host);
    initializeHost(host);
    return host;
  }

  /**
   * Reads all existing tunnel configurations
   * 
   * @return vector of existing tunnel configurations
   * @throws StorageException exception thrown on failures
   */
  public Vector getAllTunnelConfigurations() throws StorageException
  {
    // Returns TunnelConfiguration entities, not hosts.
    return SearchRuleStore.getInstance().findAll(TunnelConfiguration.class);
  }

  /**
   * Searches by name
   * 
   * @param name searched host name
   * @return Vector of found host entities
   * @throws StorageException
   */
  public Vector findHostsByName(String name) throws StorageException
  {
    // Matches hosts by name, which for hosts is the storage id.
    return SearchRuleStore.getInstance().findByName(TunnelConfigurationHost.class, name);
  }

  /**
   * Hook for initializing a newly created host; does nothing.
   * 
   * @param host host to initialize
   * @throws StorageException
   */
  private void initializeHost(TunnelConfigurationHost host) throws StorageException
  {
  }


}
