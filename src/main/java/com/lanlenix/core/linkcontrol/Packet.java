package com.lanlenix.core.linkcontrol;

import com.lanlenix.core.logging.CoreLogger;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Class to organize the sending and the receiving opf information in a structured way
 *
 */
public class  Packet {

  /**
   * Loop control flag, checked at the end of the read and write loops
   */
  public static int loopFlag;

  /**
   * Type of information
   */
  public static final int AUTHORIZATION = 0x0400;
  public static final int TYPE_0401 = 0x0401;
  public static final int TYPE_0402 = 0x0402;
  public static final int TYPE_0403 = 0x0403;
  public static final int TYPE_0404 = 0x0404;
  public static final int TYPE_0405 = 0x0405;
  public static final int TYPE_0433 = 0x0433;
  public static final int TYPE_0434 = 0x0434;
  public static final int TYPE_0466 = 0x0466;
  public static final int TYPE_0467 = 0x0467;
  public static final int CONTROL_HEARTBEAT = 0x0499;
  public static final int TYPE_049A = 0x049a;
  public static final int HELLO_REQUEST = 0x049b;
  public static final int HELLO_REPLY = 0x049c;
  public static final int TYPE_049D = 0x049d;
  public static final int TYPE_049E = 0x049e;
  public static final int TYPE_04A0 = 0x04a0;
  public static final int CONTROL_END = 0x04a1;
  public static final int TYPE_04A2 = 0x04a2;
  public static final int TYPE_04A3 = 0x04a3;
  public static final int INVALIDATION = 0x04a4;
  public static final int TYPE_04A5 = 0x04a5;
  public static final int LOADBALANCING_INF = 0x04cc;
  public static final int LOADBALANCING_HANDOVER_REQUEST = 0x04cd;
  public static final int TYPE_04CE = 0x04ce;
  public static final int DATABASE_SESSION_UPDATE = 0x04d0;
  public static final int DATABASE_SESSION_REQUEST = 0x04d1;
  public static final int TYPE_04D2 = 0x04d2;
  public static final int TYPE_04D3 = 0x04d3;
  public static final int TYPE_0500 = 0x0500;
  public static final int TYPE_0501 = 0x0501;
  public static final int TYPE_0502 = 0x0502;
  public static final int TYPE_0503 = 0x0503;
  public static final int TYPE_0504 = 0x0504;
  public static final int TYPE_0505 = 0x0505;
  public static final int TYPE_0510 = 0x0510;
  public static final int TYPE_0511 = 0x0511;
  public static final int TYPE_0512 = 0x0512;
  public static final int TYPE_0520 = 0x0520;
  public static final int TYPE_0522 = 0x0522;
  public static final int TYPE_0523 = 0x0523;
  public static final int TYPE_0524 = 0x0524;
  public static final int TYPE_0525 = 0x0525;
  public static final int TYPE_0530 = 0x0530;
  public static final int TYPE_0531 = 0x0531;
  public static final int AUTH_LOCK = 0x0540;
  public static final int TYPE_0541 = 0x0541;
  public static final int TYPE_0550 = 0x0550;
  public static final int TYPE_0551 = 0x0551;
  public static final int TYPE_0552 = 0x0552;
  public static final int TYPE_0553 = 0x0553;
  public static final int TYPE_0554 = 0x0554;
  public static final int TYPE_0555 = 0x0555;
  public static final int TYPE_0556 = 0x0556;
  public static final int TYPE_0557 = 0x0557;

  
  /**
   * Fewer bytes than this left in the declared length ends the option read.
   */
  private static final int MIN_OPTION_LENGTH = 4;
  private static CoreLogger logger = new CoreLogger(); 
  
  /**
   * Options are grouped by type, and order within one type is kept. Order across types follows
   * Hashtable iteration, so writeTo may emit options in a different order than they arrived.
   */
  private final Hashtable<Integer, Vector<LcpOption>> options;
  private com.lanlenix.core.sync.Endpoint linkId = null;
  public int type;
  public int reference;
  public int length = 0;
  
  private void addAttribute(LcpOption attribute) {
    Integer key = new Integer(attribute.getType());
    Vector<LcpOption> vector = options.get(key);
    if (vector == null) {
      vector = new Vector<>();
      options.put(key, vector);
    }
    vector.add(attribute);
  }

  private LcpOption getFirstAttribute(int option) {
    Vector<LcpOption> vector = options.get(new Integer(option));
    if (vector != null) {
      return vector.firstElement();
    }
    return null;
  }

  private Enumeration<LcpOption> getAttributeList(int option) {
    Vector<LcpOption> vector = options.get(new Integer(option));
    if (vector == null) {
      vector = new Vector<>();
    }
    return vector.elements();
  } 
  
  /**
   * Create a new Packet from an input stream
   * @param linkCtrlPackInStream the input stream contining the packet
   * @exception IOException if thereis a problem with the input stream
   */
  public Packet(LcpInputStream linkCtrlPackInStream)
    throws IOException {
    options = new Hashtable<>(7, 0.75F);
    int leftToRead = 0;
    Object exception = null;
    try {
      // The header is 2 + 4 + 4 = 10 bytes. The length field counts only the option bytes after
      // it.
      type = linkCtrlPackInStream.readUnsignedShort();
      reference = linkCtrlPackInStream.readInt();
      length = linkCtrlPackInStream.readInt();
      leftToRead = length;
      logReceived();
      do {
        // For example, with length 10, an option of total length 6 leaves 4, so another option is
        // read. Leaving 3 ends the read. An option that overshoots makes leftToRead negative,
        // which also ends it.
        if (leftToRead < MIN_OPTION_LENGTH) return;

        LcpOption attribute = null;
        try {
          // Converted to an IOException that keeps only the original's toString text.
          attribute = new LcpOption(linkCtrlPackInStream);
        } catch (LcpException2 ee) {
          exception = ee;
          throw new IOException(exception.toString());
        }

        leftToRead -= attribute.getTotalLength();
        addAttribute(attribute);
      } while (loopFlag == 0);
    } catch (IOException ee) {
      throw ee;
    }
  }

   /**
    *  Create a new packet
    * @param type
    */
  public Packet(int type) {
    // Starts with no options and length 0. Only appendAttribute grows length.
    options = new Hashtable<>(7, 0.75F);
    this.type = type;
  }

  public void setLinkId(com.lanlenix.core.sync.Endpoint linkId) {
    this.linkId = linkId;
  }

  /**
   * Verifies if the packet expects a reply
   * @return TRUE if expects a reply, FALSE if not
   */
  public boolean expectsReply() {
    // Only these types wait for a reply. All others, including unknown types, return false.
    boolean answer = false;
    switch (type) {
      case Packet.TYPE_0401:
      case Packet.TYPE_0403:
      case Packet.TYPE_0434:
      case Packet.TYPE_0467:
      case Packet.TYPE_04A3:
      case Packet.TYPE_04CE:
      case Packet.TYPE_0505:
      case Packet.TYPE_0511:
      case Packet.TYPE_0523:
      case Packet.TYPE_0525:
      case Packet.TYPE_0531:
      case Packet.TYPE_0541:
      case Packet.TYPE_0556:
        answer = true;
        break;
    }
    return answer;
  }
  
  /**
   * Verifies if the packet is a control one
   * @return TRUE if is a control one, and FALSE if not
   */
  public boolean isControlPacket() {
    // Every type, known or unknown, counts as control except these six.
    boolean answer = true;
    switch (type) {
      case Packet.DATABASE_SESSION_UPDATE:
      case Packet.DATABASE_SESSION_REQUEST:
      case Packet.TYPE_04D2:
      case Packet.TYPE_0502:
      case Packet.TYPE_0503:
      case Packet.TYPE_0512:
        answer = false;
    }

    return answer;
  }

  /**
   * Use this rather than adding options directly, so the written length field matches the option
   * bytes.
   */
  public void appendAttribute(LcpOption op) {
    addAttribute(op);
    length += op.getTotalLength();
  }

  /**
   * Return the first attributte of a given type
   * @param type  the type of the attribute
   * @return the attribute itself
   */
  public LcpOption getAttribute(int type) {
    return getFirstAttribute(type);
  }

  /**
   *  Returns an Enumeration of a division of vectors organized by the same type attributes
   * @param type the type of the attributes
   * @return and Enumeration of a list of attributes
   */
  public Enumeration<LcpOption> getAttributeElements(int type) {
    return getAttributeList(type);
  }

  /**
   * Sets a reference to identify the box to retrieve information
   * @param mRef the new reference
   */
  public void setReference(int mRef) {
    reference = mRef;
  }

  public int getReference() {
    return reference;
  }

  /**
  * Writes this packet to the given output stream
  * @param link a Output Stream
  * @exception IOException if there is a problem with the stream
  */
  public void writeTo(LcpOutputStream link) throws IOException {
    logSent();
    link.writeShort(type);
    link.writeInt(reference);
    link.writeInt(length);
    // A nonzero loopFlag stops writing after the current option, yet the header already announced
    // the full length.
    Enumeration listVectors = options.elements();
    while (listVectors.hasMoreElements()) {
      Vector vector = (Vector) listVectors.nextElement();
      Enumeration q = vector.elements();
      while (q.hasMoreElements()) {
        LcpOption op = (LcpOption) q.nextElement();
        op.writeTo(link);
        if (loopFlag != 0) break;
      }
      if (loopFlag != 0) break;
    }
    link.flush();
  }

  public com.lanlenix.core.sync.Endpoint getLinkId() {
    return linkId;
  }

  /**
   * Encrypts the attributes of types 7 and 15 and decrypts those of type 34.
   * @param key The key to use
   */
  public void setAttributeKeys(byte[] key) {
    // Types 7 and 15 are encrypted while type 34 is decrypted. Each call transforms the options
    // again, so calling twice changes them twice.
    Enumeration attributes = getAttributeElements(7);
    while (attributes.hasMoreElements()) {
      LcpOption op = (LcpOption) attributes.nextElement();
      op.encrypt(key);
      if (loopFlag != 0) break;
    }
    attributes = getAttributeElements(15);
    while (attributes.hasMoreElements()) {
      LcpOption op = (LcpOption) attributes.nextElement();
      op.encrypt(key);
      if (loopFlag != 0) break;
    }
    attributes = getAttributeElements(34);
    while (attributes.hasMoreElements()) {
      LcpOption op = (LcpOption) attributes.nextElement();
      op.decrypt(key);
      if (loopFlag != 0) break;
    }
  }

  /**
   * Decrypts the attributes of types 7, 15 and 34.
   * @param key The key to do the convertion
   */
  public void setAttributeValues (byte[] key) {
    // All three types are decrypted, unlike setAttributeKeys.
    Enumeration attributes = getAttributeElements(7);
    while (attributes.hasMoreElements()) {
      LcpOption op = (LcpOption) attributes.nextElement();
      op.decrypt(key);
      if (loopFlag != 0) break;
    }
    attributes = getAttributeElements(15);
    while (attributes.hasMoreElements()) {
      LcpOption op = (LcpOption) attributes.nextElement();
      op.decrypt(key);
      if (loopFlag != 0) break;
    }
    attributes = getAttributeElements(34);
    while (attributes.hasMoreElements()) {
      LcpOption op = (LcpOption) attributes.nextElement();
      op.decrypt(key);
      if (loopFlag != 0) break;
    }
  }

  /**
   * Returns a string with some information about this packet
   * @return the infrormation about the packet
   */
  public String describe() {
    StringBuffer answer = new StringBuffer();
    answer.append("Type: 0x" + Integer.toHexString(type) + ", Ref:" +
                  reference + ", Length:" + length);
    return answer.toString();
  }

  /**
   * Compares the given object with this.
   * @param obj the object to compare with.
   * @return true if the Objects are equal.
   */
  public boolean equals(Object obj)
  {
    if (!(obj instanceof Packet))
    {
      return false;
    }
    Packet packet = (Packet)obj;
    // Compares options, link id, type, reference and length. hashCode uses the same fields and
    // must stay in step with this.
    return new org.apache.commons.lang.builder.EqualsBuilder().
      append(options, packet.options).
      append(linkId, packet.linkId).
      append(type, packet.type).
      append(reference, packet.reference).
      append(length, packet.length).
      isEquals();
  }

  /**
   * Returns the hash code for the Object.
   * @return the hash code for the Object.
   */
  public int hashCode()
  {
    return new org.apache.commons.lang.builder.HashCodeBuilder().
      append(options).
      append(linkId).
      append(type).
      append(reference).
      append(length).
      toHashCode();
  }

  /**
   * Returns a string representation of the Object.
   * @return a string representation of the Object.
   */
  public String toString()
  {
    return new org.apache.commons.lang.builder.ToStringBuilder("" + type).
      append("mOptions", options).
      append("mLinkId", linkId).
      append("mType", type).
      append("mRef", reference).
      append("mLength", length).
      toString();
  }

  private void logReceived()
  {
    if (logger.isLoggable())
    {
      // toString includes every option, so this can be large. It is only built when logging is
      // enabled.
      logger.messageSink.trace("Receiving packet: {0}", toString());
    }
  }

  private void logSent()
  {
    if (logger.isLoggable())
    {
      // Oversized packets get only a size notice unless loopFlag is nonzero, in which case the
      // full text is also logged.
      if (length > logger.getMaxPacketSize())
      {
        logger.messageSink.debug("Sending packet: (Packet larger than " + logger.getMaxPacketSize() + ")");
        if (loopFlag == 0) return;
      }
      logger.messageSink.trace("Sending packet: {0}", toString());
    }
  }

}
