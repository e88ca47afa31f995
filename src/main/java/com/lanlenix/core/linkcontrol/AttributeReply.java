/*
 * Builds a reply whose values are the two-value form of each type-15 packet attribute, in arrival
 * order; no such attributes gives an empty Enumeration.
 */
package com.lanlenix.core.linkcontrol;

import java.util.Enumeration;
import java.util.Vector;

public class AttributeReply extends BaseMessage {

  public Enumeration values;

  public AttributeReply(Packet packet) {
    super(packet);
    Enumeration e = packet.getAttributeElements(15);
    Vector vector = new Vector();
    for (; e.hasMoreElements(); ) {
      LcpOption op = (LcpOption) e.nextElement();
      vector.add(op.getTwoValueAttribute());
    }
    values = vector.elements();
  }

  /**
   * Returns the single cursor built once, so a second full pass finds no elements.
   */
  public Enumeration getValues() {
    return values;
  }

}
