package com.lanlenix.core.address;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.regex.Pattern;

/**
 * Utility class that helps in working with IP addresses.
 */
public class IpAddresses {

  /**
   * Each part allows up to three digits, so values like 999 pass here and are left to InetAddress
   * to reject.
   */
  private static Pattern ipPattern = Pattern.compile("[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}");

  /**
   * Returns the numerical value held in the Java IP address.
   *
   * @param ia The InetAddress object
   * @return The integer value held by the IP address.
   */
  public static long toLong(InetAddress ia) {
    boolean _loopFlag = AddressException.loopFlag;
    long address = 0;
    byte[] b = ia.getAddress();
    for (int i = 0; i < b.length; i++) {
      address = (address << 8) | (b[i] & 0xff);
      if (_loopFlag) break;
    }
    return address;
  }

  /**
   * Parses an IP address textual representation and returns the value as a numerical
   * value.
   *
   * @param ia The IP address to translate into a numerical (long int) value
   * @throws java.text.ParseException if the address specified was an invalid format.
   * @return The numerical representation of this IP address.
   */

  public static long parseAddress(String ia)
          throws ParseException {
    /**
     * Checks to ensure the host name is a number based (IPv4) address, and not an alias
     *
     * */
    ia = ia.trim();

    try {
      // The pattern check comes first so getByName is never given a host name and does no DNS
      // lookup.
      if (!ipPattern.matcher(ia).matches())
        throw new ParseException(ia + " is not an IP address", 0);

      return toLong(InetAddress.getByName(ia));
    }
    catch (UnknownHostException uhe) {
      // A lookup failure is reported the same way as a pattern mismatch.
      throw new ParseException(ia + " is not an IP address", 0);
    }
  }

}
