package com.lanlenix.mvpnms.controller.enduser;

import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.SearchRuleStore;

import java.util.Vector;

/**
 * <p>Provides API for creating, modifying and deleting menu items.</p>
 *
 */
public class MenuItemController
{

  /**
   * Lazily created by getInstance; the first call also registers MenuItem with the search rule
   * store.
   */
  private static MenuItemController instance = null;

  /**
   * Private constructor; registers the menu item class with the storage.
   */
  private MenuItemController()
  {
    SearchRuleStore.getInstance().registerClass(com.lanlenix.mvpnms.controller.enduser.MenuItem.class);
  }

  public static MenuItemController getInstance()
  {
    // Unsynchronized check: two threads calling at once can each build an instance and register
    // the class twice.
    if (instance == null)
      instance = new MenuItemController();
    return instance;
  }

  /**
   * Saves the menu item to persistent storage.
   *
   * @param i the menu item
   * @throws StorageException
   */
  public void save(MenuItem i) throws StorageException
  {
    SearchRuleStore.getInstance().save(i);
  }

  /**
   * Updates the menu item in persistent storage.
   *
   * @param i the menu item
   * @throws StorageException
   */
  public void update(MenuItem i) throws StorageException
  {
    SearchRuleStore.getInstance().update(i);
  }

  /**
   * Deletes the menu item from the storage.
   *
   * @param i the menu item
   * @throws StorageException
   */
  public void delete(MenuItem i) throws StorageException
  {
    SearchRuleStore.getInstance().delete(i);
  }

  /**
   * Creates new menu item and stores it in the storage.
   *
   * @param name
   * @return MenuItem
   * @throws StorageException
   */
  public MenuItem create(String name) throws StorageException
  {
    MenuItem menuItem = new MenuItem();
    menuItem.setName(name);
    // Inserted rather than saved, so the item is stored as a new entry; afterCreate runs only once
    // the insert succeeded.
    SearchRuleStore.getInstance().insert(menuItem);
    this.afterCreate(menuItem);
    return menuItem;
  }

  public Vector getAll() throws StorageException
  {
    // The returned Vector holds MenuItem objects for callers to cast.
    return SearchRuleStore.getInstance().getAll(MenuItem.class);
  }

  public Vector search(String string) throws StorageException
  {
    // The string is passed to the store's search unchanged for MenuItem entries.
    return SearchRuleStore.getInstance().search(MenuItem.class, string);
  }

  private void afterCreate(MenuItem menuItem) throws StorageException
  {
    // currently no post-creation steps
  }
}
