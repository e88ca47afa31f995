/*
 * Declares the numeric status codes and the one method that reports a status for an integer
 * argument.
 */
package com.lanlenix.core.controller.authentication;

public abstract interface StatusReporter
{
  public static final int STATUS_OK = 0;
  public static final int STATUS_UNKNOWN = 1;
  public static final int STATUS_WARNING = 2;
  public static final int STATUS_DEACTIVE = 3;

  public abstract int reportStatus(int iDefaultReport);
}
