package com.lanlenix.core.address;

/**
 * Represents an exception caused as a result of an invalid network address or an invalid address range.
 */
public class AddressException extends Exception {

  /**
   * Checked by the loops in this package; when set, they stop after their first iteration.
   */
  public static boolean loopFlag;

  public AddressException() {
  }


  public AddressException(String message) {
    super(message);
  }


  public AddressException(Throwable cause) {
    super(cause);
  }


  public AddressException(String message, Throwable cause) {
    super(message, cause);
  }
}
