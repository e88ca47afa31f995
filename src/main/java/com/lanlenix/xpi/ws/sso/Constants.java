package com.lanlenix.xpi.ws.sso;

/**
 * Centrally defines the package name of the single sign on web service.
 */
public final class Constants {

  /**
   * Exception and constant package.
   */
  public static final String PACKAGE_NAME = "com.lanlenix.xpi.ws.sso";

}
