/*
 * Maps each key in a Hashtable to a LinkedList of values, so one key collects several values,
 * duplicates included, in the order added.
 */
package com.lanlenix.core.util;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

public class MultiValueTable {
  private Hashtable table = null;

  public MultiValueTable(int initialCapacity, float loadFactor) {
    table = new Hashtable(initialCapacity, loadFactor);
  }

  public void add(Object key, Object value) {
    LinkedList currentList = (LinkedList) table.get(key);
    if (currentList == null) {
      currentList = new LinkedList();
      table.put(key, currentList);
    }
    currentList.add(value);
  }

  public Iterator valuesIterator(Object key) {
    LinkedList currentList = (LinkedList) table.get(key);
    // An unknown key gets a fresh empty list that is never stored, so the iterator yields nothing
    // and the table stays unchanged.
    if (currentList == null) {
      currentList = new LinkedList();
    }
    return currentList.iterator();
  }

  public void remove(Object key, Object value) {
    LinkedList currentList = (LinkedList) table.get(key);
    if (currentList != null) {
      // Drops only the first equal value, and the key stays mapped even once its list is empty.
      currentList.remove(value);
    }
  }

  public void clear() {
    table.clear();
  }
}
