/*
 * Checked exception that carries only a message; errorCount is one static counter shared
 * class-wide.
 */
package com.lanlenix.mvpnms.authentication.windows;

public class WindowsAuthException extends Exception {

  public static int errorCount = 0;

    public WindowsAuthException(String message) {
        super(message);
    }
}
