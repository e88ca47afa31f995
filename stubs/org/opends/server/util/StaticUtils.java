// Stand-in for the OpenDS 2.x class of this name: the formatting helper the callers use.
package org.opends.server.util;

public final class StaticUtils {

  private StaticUtils() {
  }

  /**
   * Appends a dump of the bytes, 16 per line: the indent, the hex values, then the printable ASCII
   * characters ('.' for the others).
   */
  public static void byteArrayToHexPlusAscii(StringBuilder buffer, byte[] bytes, int indent) {
    for (int start = 0; start < bytes.length; start += 16) {
      int end = Math.min(start + 16, bytes.length);
      for (int i = 0; i < indent; i++) {
        buffer.append(' ');
      }
      for (int i = start; i < start + 16; i++) {
        buffer.append(i < end ? String.format("%02X ", bytes[i] & 0xFF) : "   ");
      }
      buffer.append(' ');
      for (int i = start; i < end; i++) {
        char c = (char) (bytes[i] & 0xFF);
        buffer.append(c >= 0x20 && c < 0x7F ? c : '.');
      }
      buffer.append('\n');
    }
  }
}
