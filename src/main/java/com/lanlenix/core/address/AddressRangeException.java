package com.lanlenix.core.address;

/**
 * Represents an exception caused as a result of an invalid network address, or invalid address range.
 */
public class AddressRangeException extends com.lanlenix.core.address.AddressException {

  public AddressRangeException() {
  }


  public AddressRangeException(String message) {
    super(message);
  }


  public AddressRangeException(Throwable cause) {
    super(cause);
  }


  public AddressRangeException(String message, Throwable cause) {
    super(message, cause);
  }
}
