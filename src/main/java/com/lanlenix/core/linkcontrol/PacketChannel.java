/*
 * Class holding one LcpInputStream and one LcpOutputStream field, with no methods.
 */
package com.lanlenix.core.linkcontrol;

public class PacketChannel {

  private LcpInputStream input;
  private LcpOutputStream output;
}
