package com.lanlenix.core.errors;

/**
 * An exception that occurred when trying to validate an entry.
 */
public class ValidationException extends Exception {

  public ValidationException() {
  }


  public ValidationException(String message) {
    super(message);
  }


  public ValidationException(String message, Throwable cause) {
    super(message, cause);
  }


  public ValidationException(Throwable cause) {
    super(cause);
  }

  /**
   * Nothing in this class reads or changes this counter.
   */
  public static int instanceCount = 0;
}
