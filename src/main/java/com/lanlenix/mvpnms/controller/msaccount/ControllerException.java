/*
 * A checked exception that carries an integer code next to its message, so callers can branch on
 * getCode.
 */
package com.lanlenix.mvpnms.controller.msaccount;

public class ControllerException extends Exception {
   /**
    * Defaults to 0, but the only constructor always sets it from its argument.
    */
   private int code = 0;
   final public static int CODE_ONE = 1;
   final public static int CODE_TWO = 2;
   final public static int CODE_THREE = 3;
   final public static int CODE_FOUR = 4;
   final public static int CODE_FIVE = 5;
   final public static int CODE_SIX = 6;
   final public static int CODE_SEVEN = 7;
   final public static int CODE_TWENTY = 20;
   
   public ControllerException(int code, String message) {
      super(message);
      this.code = code;
   }
   
   public int getCode() {
      return code;
   }
}
