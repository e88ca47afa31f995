/*
 * Holds one RADIUS dictionary attribute: its name, numeric code, a type code taken from a type
 * keyword, and a two-way table between value names and value codes. Dictionary creates these while
 * parsing, either through the constructor or by filling in a placeholder later with setCode and
 * setType, and adds VALUE entries through addValueMapping. Both value tables store codes as
 * decimal strings, so int codes are turned into keys with code + "".
 */
package com.lanlenix.core.radius.dictionary;

import com.lanlenix.core.storage.SuperStorageEntity;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Specialized dictionary file: This class represents attribute from RADIUS
 * dictionary file
 */
public class Attribute2
{
  public static final int TYPE_UNKNOWN = -1;
  public static final int TYPE_INTEGER = 0;
  public static final int TYPE_IPADDR = 1;
  public static final int TYPE_DATE = 2;
  public static final int TYPE_STRING = 3;
  public static final int TYPE_OCTETS = 4;

  // Type name and code must pair in the same position
  private static final String[] TYPE_NAMES = {
    "integer", "ipaddr", "date", "string", "octets", "abinary"};
  /**
   * "abinary" has no code of its own and shares TYPE_OCTETS with "octets".
   */
  private static final int[] TYPE_CODES = {
    TYPE_INTEGER, TYPE_IPADDR, TYPE_DATE, TYPE_STRING, TYPE_OCTETS, TYPE_OCTETS};

  private Hashtable valuesByName = new Hashtable();
  private Hashtable valuesByCode = new Hashtable();
  private String name = null;
  private int type = TYPE_UNKNOWN;
  private int code = -1;

  public Attribute2(String name, int code, String type)
  {
    setName (name);
    setCode (code);
    setType (type);
  }
  

  public Enumeration getValueNames()
  {
    return this.valuesByName.keys();
  }

  
  public void setType(int type)
  {
    this.type = type;
  }
  

  public void setType(String typeStr)
  {
    // Matching is exact and case-sensitive. An unmatched keyword, such as the empty string
    // Dictionary passes for placeholders, keeps the current type, so a new attribute stays
    // TYPE_UNKNOWN. A null typeStr throws NullPointerException.
    for(int i = 0; i < TYPE_NAMES.length; i++)
    {
      if(typeStr.equals(TYPE_NAMES[i]))
      {
        this.type = TYPE_CODES[i];
        return;
      }
    }

  // if attribute type is unknown -- don't do anything
  }
  
  
  public int getType()
  {
    return this.type;
  }

  
  public String getValueName(int code)
  {
    // Returns null when no value name is mapped to this code.
    return (String) valuesByCode.get(code + "");
  }

  
  public Integer getMappedValue(String name)
  {
    try
    {
      // The stored decimal string is parsed back with Integer.decode. An unmapped name gives null
      // to decode, which throws; the catch turns that into a null result.
      return Integer.decode((String) valuesByName.get(name));
    }
    catch(Exception e)
    {
      return null;
    }
  }

  
  public void setName(String name)
  {
    this.name = name;
  }
 
  
  public String getName()
  {
    return this.name;
  }

  
  public void setCode(int code)
  {
    this.code = code;
  }

  
  public int getCode()
  {
    return this.code;
  }

  
  public void addValueMapping(String valName, int valCode)
  {
    boolean doVoodoo = Attribute2.traceFlag;
    // Each table is overwritten independently on put. For example, adding ("A",1) and then ("B",1)
    // makes getValueName(1) return "B", while "A" still maps to 1.
    valuesByCode.put(valCode + "", valName);
    valuesByName.put(valName, valCode + "");

    if(SuperStorageEntity.debugMode)
    {
      Attribute2.traceFlag = !doVoodoo;
    }
  }
  
  public static boolean traceFlag = false;

}
