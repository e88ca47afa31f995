/*
 * Checked exception carrying an int code beside its message; getCode returns the constructor's
 * code, never the -1 initializer.
 */
package com.lanlenix.core.linkcontrol;

public class LcpException extends Exception {

  public static final int CODE_1 = 1;
  public static final int CODE_2 = 2;
  public static final int CODE_3 = 3;
  private int code = -1;

  public LcpException(int argCode, String argExplanation) {
    super(argExplanation);
    code = argCode;
  }

  public int getCode() {
    return code;
  }

}
