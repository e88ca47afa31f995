package com.lanlenix.xpi.ws;

/**
 * The base of the web-service exceptions: a message and the error code of the failing service
 * (0 when none is given).
 */
public class WSException extends Exception {

  private final int errorCode;

  /**
   * The constructors without a code set 0, which stands for "no error code given".
   */
  public WSException() {
    super();
    this.errorCode = 0;
  }

  public WSException(String str) {
    super(str);
    this.errorCode = 0;
  }

  public WSException(String str, int errorCode) {
    super(str);
    this.errorCode = errorCode;
  }

  public int getErrorCode() {
    return errorCode;
  }
}
