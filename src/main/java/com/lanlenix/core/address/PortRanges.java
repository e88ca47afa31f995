package com.lanlenix.core.address;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A set of ports written as a comma-separated list of ports and ranges, e.g. "80,443,8000-8080".
 * The ranges may not overlap; toString gives the list sorted by start port.
 */
public class PortRanges {

  /**
   * The ranges, sorted by start port.
   */
  private final List<PortRange> ranges = new ArrayList<PortRange>();

  /**
   * Parses a list such as "21,80-90". Blanks around entries are ignored.
   *
   * @throws AddressException if an entry is not a port or range, a port is outside 0-65535, a range
   *         ends before it starts, or two entries overlap
   */
  public PortRanges(String text) throws AddressException {
    if (text == null || text.trim().length() == 0)
      throw new AddressException("No ports given");
    // split drops trailing empty parts, so "80," reads as "80", while ",80" fails on its empty
    // first entry.
    String[] parts = text.split(",");
    for (int i = 0; i < parts.length; i++) {
      String part = parts[i].trim();
      // A leading dash as in "-5" leaves an empty start, which fails as an invalid port.
      int dash = part.indexOf('-');
      PortRange range;
      if (dash < 0) {
        range = new PortRange(parsePort(part));
      }
      else {
        int start = parsePort(part.substring(0, dash).trim());
        int end = parsePort(part.substring(dash + 1).trim());
        if (end < start)
          throw new AddressException("Invalid port range: " + part);
        range = new PortRange(start, end);
      }
      // Checked before adding, so an overlap with any earlier entry is caught, e.g. "80-90,85".
      if (overlaps(range))
        throw new AddressException("Port range " + part + " overlaps another range in " + text);
      ranges.add(range);
    }
    Collections.sort(ranges, new Comparator<PortRange>() {
      public int compare(PortRange a, PortRange b) {
        return a.getStartPort() - b.getStartPort();
      }
    });
  }

  private static int parsePort(String s) throws AddressException {
    try {
      return Integer.parseInt(s);
    }
    catch (NumberFormatException e) {
      throw new AddressException("Invalid port: " + s, e);
    }
  }

  private static int last(PortRange r) {
    // An end port of -1 or less means the range is the start port alone.
    return r.getEndPort() > -1 ? r.getEndPort() : r.getStartPort();
  }

  private boolean overlaps(PortRange r) {
    for (PortRange own : ranges) {
      // Closed ranges overlap when each starts no later than the other ends: 80-90 and 90-95 share
      // 90.
      if (r.getStartPort() <= last(own) && own.getStartPort() <= last(r))
        return true;
    }
    return false;
  }

  /**
   * @return true if port lies in one of the ranges
   */
  public boolean contains(int port) {
    for (PortRange r : ranges) {
      if (r.containsPort(port))
        return true;
    }
    return false;
  }

  /**
   * @return true if a port lies in both this set and other
   */
  public boolean overlaps(PortRanges other) {
    for (PortRange r : other.ranges) {
      if (overlaps(r))
        return true;
    }
    return false;
  }

  /**
   * @return the ranges with their port counts, for log output
   */
  public String describe() {
    StringBuffer sb = new StringBuffer();
    int count = 0;
    for (PortRange r : ranges) {
      // E.g. "80-90" counts 11 ports and "443" counts 1.
      count += last(r) - r.getStartPort() + 1;
    }
    sb.append(ranges.size()).append(" range(s), ").append(count).append(" port(s): ").append(toString());
    return sb.toString();
  }

  /**
   * @return the normalized list, e.g. "21,80-90"
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    for (PortRange r : ranges) {
      if (sb.length() > 0)
        sb.append(',');
      sb.append(r.formatRange());
    }
    return sb.toString();
  }
}
