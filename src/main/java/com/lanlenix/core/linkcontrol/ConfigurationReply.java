package com.lanlenix.core.linkcontrol;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * All the configuration information we need
 *
 */
public class ConfigurationReply extends BaseMessage {

  /**
   * Holds one attribute map per type 29 option, in the order the packet returns them.
   */
  private LinkedList configurations = new LinkedList();

  /**
   * Constructor
   * @param pk a packet containing the recived information
   */
  public ConfigurationReply(Packet pk) {
    super(pk);

    // A packet without type 29 options yields an empty list.
    Enumeration options = pk.getAttributeElements(29);
    while (options.hasMoreElements()) {
      LcpOption op = (LcpOption) options.nextElement();
      configurations.add(op.toAttributeMap());
    }
  }

  /**
   * Returns this extended packet as a String
   * @return the packet
   */
  public String toString() {
    StringBuffer answer = new StringBuffer();
    answer.append("ConfigurationReply contents:\n");
    for (Iterator iter = configurations.iterator(); iter.hasNext();) {
      ConfigurationOption elem = (ConfigurationOption) iter.next();
      answer.append(elem.toString());
    }
    return answer.toString();
  }

}
