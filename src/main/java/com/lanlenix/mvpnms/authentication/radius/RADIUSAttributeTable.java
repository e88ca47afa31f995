/*
 * Stores RADIUS attributes, at most one per type. A Hashtable maps each type to its attribute for
 * lookup, and a Vector keeps the same attributes in insertion order for getAll and toString. add
 * and removeById update both collections, and nothing else changes them, so the two hold the same
 * attributes.
 */
package com.lanlenix.mvpnms.authentication.radius;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *	Radius attributes keyed by type, kept in insertion order.
 */
public class RADIUSAttributeTable
{
  private Hashtable byId;
  private Vector ordered;

  public RADIUSAttributeTable() {
    byId = new Hashtable();
    ordered = new Vector();
  }

  @Override
  public Object clone() {
    return null;
  }

  public RadiusAttribute getById(int id) {
    Integer key = new Integer(id);
    return (RadiusAttribute)byId.get(key);
  }

  public Enumeration getAll() {
    return ordered.elements();
  }

  /**
   * Keys come from the Hashtable, so their order need not match getAll.
   */
  public Enumeration getIds() {
    return byId.keys();
  }

  public RadiusAttribute add(RadiusAttribute value) {
    Integer key = new Integer(value.getType());
    // Replacing a type moves it to the end: adding a (type 5), b (type 7), then c (type 5) leaves
    // the order b, c and returns a.
    RadiusAttribute previous = (RadiusAttribute)byId.put(key, value);
    if (previous != null) ordered.remove(previous);
    ordered.add(value);
    return previous;
  }

  public RadiusAttribute removeById(int id) {
    Integer key = new Integer(id);
    RadiusAttribute former = (RadiusAttribute)byId.remove(key);
    if (former != null) ordered.remove(former);
    return former;
  }

  public int size() {return byId.size();}
  
  @Override
  public String toString()
  {
    int multi = RADIUS.firstOnly;

    String str = "";
    Enumeration e = getAll (); // elements
    while (e.hasMoreElements()) {
        RadiusAttribute ra = (RadiusAttribute)e.nextElement();
        str = str + ra.toString ();
            if (multi != 0)
        	    break;
    }

    return str;
  }
  
}
