package com.lanlenix.core.radius.dictionary;

import java.util.Hashtable;

/**
 * Specialized dictionary: represents vendor.
 */
public class Vendor
{
  /**
   * Returned for every code with no mapping, so callers never see null; one shared instance serves
   * all vendors.
   */
  private static final Attribute2 UNKNOWN_ATTRIBUTE = new Attribute2("Unknown", -1, "");
  
  // attr name --> Attribute
  private Hashtable attributesByName = new Hashtable();
  // attr code --> Attribute
  private Hashtable attributesById = new Hashtable();
  private String name = null;
  private int id = -1;
  
  public Vendor(String name, int id)
  {
    this.name = name;
    this.id = id;
  }

  /**
   * Obtains vendor attribute using attribute code
   */
  public Attribute2 getAttribute(int attrId)
  {
    // Keys are the decimal text of the code, so addAttribute must store the same form for lookups
    // to match.
    Attribute2 attr = (Attribute2) this.attributesById.get(attrId + "");
    if (attr == null)
    {
      attr = UNKNOWN_ATTRIBUTE;
    }

    return attr;
  }

  /**
   * Obtains Vendor ID
   */
  public int getId()
  {
    return id;
  }

  /**
   * Obtains Vendor Name
   */
  public String getName()
  {
    return name;
  }

  public void addAttribute(Attribute2 attr)
  {
    attributesById.put(attr.getCode() + "", attr);
    // Names are stored upper-cased, so name lookups must upper-case their argument too.
    attributesByName.put(attr.getName().toUpperCase(), attr);    
  }

}
