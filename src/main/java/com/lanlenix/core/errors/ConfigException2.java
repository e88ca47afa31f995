package com.lanlenix.core.errors;

/**
 * An exception that occurred trying to parse configuration specific information.
 */
public class ConfigException2 extends Exception {


  public ConfigException2() {
  }


  public ConfigException2(String message) {
    super(message);
  }


  public ConfigException2(String message, Throwable cause) {
    super(message, cause);
  }


  public ConfigException2(Throwable cause) {
    super(cause);
  }
}
