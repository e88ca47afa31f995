package com.lanlenix.core.xml;

/**
 * Thrown when there is some type of error in XML processing.
 */
@SuppressWarnings({"serial"})
public class XmlException2 extends Exception {

  /**
   * Constructs an <code>XmlException2</code> with the specified detail message, and cause.
   */
  public XmlException2(String msg, Throwable cause) {
    super(msg, cause);
  }

  /**
   * Checked by the loops in this package; a non-zero value stops them after their first iteration.
   */
  public static int errorCount = 0;
}
