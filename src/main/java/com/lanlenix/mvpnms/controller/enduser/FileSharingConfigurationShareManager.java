package com.lanlenix.mvpnms.controller.enduser;

import com.lanlenix.core.storage.SearchRuleStore;
import com.lanlenix.core.storage.StorageException;

import java.util.Vector;

/**
 * Lazily created single instance that routes FileSharingConfigurationShare storage calls to
 * SearchRuleStore.
 */
public class FileSharingConfigurationShareManager
{

  private static FileSharingConfigurationShareManager instance = null;

  /**
   * Registration runs once, when the first instance is built, so the store knows the share class
   * before any call below reaches it.
   */
  private FileSharingConfigurationShareManager()
  {

    // Register the share class with the store
    SearchRuleStore.getInstance().register(FileSharingConfigurationShare.class);
  }

  public static FileSharingConfigurationShareManager getInstance()
  {
    if (instance == null)
    {
      instance = new FileSharingConfigurationShareManager();
    }
    return instance;
  }

  /**
   * Persists the entity
   * 
   * @param share
   *          share to create
   * @throws StorageException
   */
  public void create(FileSharingConfigurationShare share) throws StorageException
  {
    SearchRuleStore.getInstance().create(share);
  }

  public void update(FileSharingConfigurationShare share) throws StorageException
  {
    SearchRuleStore.getInstance().update(share);
  }

  public void delete(FileSharingConfigurationShare share) throws StorageException
  {
    SearchRuleStore.getInstance().delete(share);
  }

  /**
   * Creates a share
   * 
   * @param typeId id given to the new share
   * @return a newly created share
   */
  public FileSharingConfigurationShare createShare(String typeId) throws StorageException
  {

    FileSharingConfigurationShare share = new FileSharingConfigurationShare();
    // The given string becomes the storage id of the share. It is set before prepare runs.
    share.setId(typeId);
    // The share is prepared but not stored; call create to persist it.
    SearchRuleStore.getInstance().prepare(share);
    initializeShare(share);
    return share;
  }

  /**
   * Reads all existing shares
   * 
   * @return vector of existing shares
   * @throws StorageException exception thrown on failures
   */
  public Vector getAllFileSharingShares() throws StorageException
  {
    // Reads every stored share in one call; the result is whatever Vector the store returns.
    return SearchRuleStore.getInstance().findAll(FileSharingConfigurationShare.class);
  }

  /**
   * Searches by name
   * 
   * @param name searched share name
   * @return Vector of found share entities
   * @throws StorageException
   */
  public Vector findSharesByName(String name) throws StorageException
  {
    return SearchRuleStore.getInstance().findByName(FileSharingConfigurationShare.class, name);
  }

  /**
   * Hook for initializing a newly created share; does nothing.
   * 
   * @param share share to initialize
   * @throws StorageException
   */
  private void initializeShare(FileSharingConfigurationShare share) throws StorageException
  {
  }


}
