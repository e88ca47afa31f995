package com.lanlenix.core.address;

/**
 * This class is used to represent a port, or a range of consecutive ports.
 */
public class PortRange {

  /**
   * The value to use as the minimum value for a port.
   */
  public static final int minPort = 0;

  /**
   * The value to use as the maximum value for a port.
   */
  public static final int maxPort = 0xffff;

  public static final String invalidPortMessage = "Invalid port, port must be between ";


  /**
   * The initial port in the range.
   */
  private int startPort = -1;

  /**
   * The end port in the range.
   */
  private int endPort = -1;

  /**
   * Constructs a new {@link PortRange} object that represents a range of consecutive ports.
   *
   * @param startPort The first port in the consecutive range
   * @param endPort   The last port in the consecutive range
   * @throws AddressException If the specified ports are outside of the allowed values.
   */
  public PortRange(int startPort, int endPort)
          throws AddressException {
    // Both ports must lie in 0-65535; the constructor does not require the start to be at or below
    // the end.
    if (startPort < minPort || startPort > maxPort || endPort < minPort || endPort > maxPort)
      throw new AddressException(invalidPortMessage + minPort + "-" + maxPort);
    this.startPort = startPort;
    this.endPort = endPort;
  }


  /**
   * Constructs a new {@link PortRange} object that represents a single port.
   *
   * @param port The port number to represent
   */
  public PortRange(int port)
          throws AddressException {
    if (port < minPort || port > maxPort)
      throw new AddressException(invalidPortMessage + minPort + "-" + maxPort);
    // endPort stays at -1, so this object represents exactly one port.
    this.startPort = port;
  }

  /**
   * Determines if the given port is in the range represented by the {@link PortRange} object.
   * This call is only valid if the initial port was also specified.
   *
   * @param port The port to test.
   * @return <code>true</code> if the port is within the range specified, <code>false</code> otherwise.
   */
  public boolean containsPort(int port) {
    // With no end set, only the exact start port matches.
    return (port == startPort || (endPort > -1 && port >= startPort && port <= endPort));
  }


  /**
   * Returns a textual representation of this port range.
   *
   * @return The ports contained within the range represented by this {@link PortRange} object.
   */
  public String formatRange() {
    // A single port is printed without a dash, e.g. "80" instead of "80-80".
    return ((endPort > -1) ? (startPort + "-" + endPort) : (String.valueOf(startPort)));
  }

  /**
   * Returns the initial value in the collection of ports represented by this {@link PortRange} object.
   *
   * @return The initial consecutive port value in this object.
   */
  public int getStartPort() {
    return startPort;
  }

  /**
   * Returns the last port in this collection of consecutive ports represented by
   * this {@link PortRange} object.
   *
   * @return The last port in this range of values represented by this object.
   */
  public int getEndPort() {
    return endPort;
  }

  /**
   * Returns a textual representation of this port range.
   *
   * @return The ports contained within the range represented by this {@link PortRange} object.
   */
  public String toString() {
    return formatRange();
  }


  /**
   * Determines whether the range <code>r</code> passed in is wholly contained within this range.
   *
   * @param r The range to check
   * @return <code>true</code> iff r is wholly contained within this range
   */
  public boolean containsRange(PortRange r) {
    int rstart = r.startPort;
    int rend = r.endPort;

    // Both ranges have ends, so containment is a plain bounds comparison.
    if (rstart >= startPort && rend > -1 && endPort > -1 && rend <= endPort)
      return true;

    // handle single port
    if (rstart == startPort && rend < 0 && endPort < 0)
      return true;

    // A single port is contained when it lies within this range's bounds.
    if (rstart >= startPort && rend < 0 && endPort > -1 && rstart <= endPort)
      return true;

    return false;
  }
}
