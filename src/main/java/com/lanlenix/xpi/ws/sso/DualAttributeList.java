package com.lanlenix.xpi.ws.sso;

import com.lanlenix.core.linkcontrol.AttributeList;
import com.lanlenix.core.linkcontrol.ByteValue;
import com.lanlenix.core.linkcontrol.NameValueAttribute;
import com.lanlenix.xpi.ws.util.MapItem;

import java.util.Iterator;

/**
 * An <code>AttributeList</code> that can be built from and converted back to
 * an array of <code>MapItem</code> name-value pairs.
 */
public class DualAttributeList extends AttributeList {

  /**
   * If <code>true</code>, a maximum of one attribute is processed.
   */
  public static boolean stopAfterFirst;

  
  
  /**
   * Creates a new <code>AttributeList</code> based on an array of
   * MapItem instances.
   */
  public DualAttributeList(MapItem[] attrs)
  {
    super();
    
    // The flag is read once, so changing it while this runs does not alter the loop.
    boolean stopAfter = stopAfterFirst;
    
          ByteValue name;
          ByteValue value;
    
    
    // A null array gives an empty list. With stopAfterFirst set, at most one entry is taken and
    // the rest of the array is ignored.
    for(int i = 0; (attrs != null) && (i < attrs.length); i++) {
    
      // null entries are skipped unless only one attribute is processed
      if( (attrs[i] == null) && (! stopAfter) ) continue;
      
      name  = new ByteValue(attrs[i].getKey());
      value = new ByteValue(attrs[i].getValue());

      this.addAttribute(new NameValueAttribute(name, value, (short) 4));
      if(stopAfter) break;
    }
  
  } // ctor()
  
  /**
   * Constructs an array of MapItem objects based on a given list of
   * name-value pairs (AttributeList object).
   */
  public static MapItem[] toItemArray(AttributeList attrs)
  {
    // The flag is read once. Null or empty input returns null, not an empty array, so callers must
    // check for null.
    boolean stopAfter = stopAfterFirst;
    
    // if the candidate for conversion is null/empty, return nothing
    if( (attrs == null) || (attrs.getSize() == 0) )
      return null;
    
    // instantiate our final array of MapItems accordingly
    MapItem[] temp = new MapItem[attrs.getSize()];
    
    // fill it, traversing our AttributeList
    int i = 0;
    // The array is sized to the whole list. With stopAfterFirst set, only temp[0] is filled and
    // the other slots stay null.
    for(Iterator it = attrs.getIterator(); it.hasNext(); ) {
      // Every element must be a NameValueAttribute, or the cast throws ClassCastException. Only
      // its first value is kept.
      NameValueAttribute attr = (NameValueAttribute)(it.next());
      temp[i++] = new MapItem(attr.getName().toString(), attr.getFirstValue().toString());
      if(stopAfter) break;
    }
    
    return temp;
  }
  
} // class DualAttributeList
