/*
 * Holds the decoded password policy response: an error code and two warning values, each -1 until
 * a factory in this package sets it through the protected setters. Callers read the fields through
 * the getters and test them with hasError and hasWarning. toString renders whichever fields are
 * set as a one-line summary, using ERROR_MESSAGES for the error. The raw bytes are kept as the
 * encoded value, in place of the null the base class returns.
 */
package com.lanlenix.mvpnms.authentication.ldap.passwordpolicy;

import com.lanlenix.core.storage.SuperStorageEntity;

public class PasswordPolicyResponseControl extends BasePasswordPolicyControl {
  /**
   * -1 means unset: the fields below start at -1, and hasError and hasWarning compare against that
   * literal value.
   */
  public static final int NO_ERROR = -1;
  public static final int NO_WARNING = -1;

  /**
   * Codes 0 to 8 index ERROR_MESSAGES directly, so PASSWORD_IN_HISTORY (8) maps to "password in
   * history".
   */
  public static final int PASSWORD_EXPIRED = 0;
  public static final int ACCOUNT_LOCKED = 1;
  public static final int CHANGE_AFTER_RESET = 2;
  public static final int PASSWORD_MOD_NOT_ALLOWED = 3;
  public static final int MUST_SUPPLY_OLD_PASSWORD = 4;
  public static final int INVALID_PASSWORD_SYNTAX = 5;
  public static final int PASSWORD_TOO_SHORT = 6;
  public static final int PASSWORD_TOO_YOUNG = 7;
  public static final int PASSWORD_IN_HISTORY = 8;

  private byte[] encodedValue;
  private int errorCode = -1;
  private int timeBeforeExpiration = -1;
  private int graceLogins = -1;
  /**
   * Entries must stay in the same order as the error constants, since toString indexes this array
   * by errorCode; a set code outside 0 to 8 throws ArrayIndexOutOfBoundsException.
   */
  private static final String[] ERROR_MESSAGES = new String[] {
    "password expired",
    "account locked",
    "change after reset",
    "password mod not allowed",
    "must supply old password",
    "invalid password syntax",
    "password too short",
    "password too young",
    "password in history"
  };

  public int getGraceLogins() {
      return this.graceLogins;
  }

  protected void setGraceLogins(int logins) {
      this.graceLogins = logins;
  }

  public int getTimeBeforeExpiration() {
      return this.timeBeforeExpiration;
  }

  protected void setTimeBeforeExpiration(int time) {
      this.timeBeforeExpiration = time;
  }

  @Override
  public byte[] getEncodedValue() {
      return this.encodedValue;
  }

  protected void setEncodedValue(byte[] value) {
      this.encodedValue = value;
  }

  public int getError() {
      return this.errorCode;
  }

  protected void setError(int error) {
      this.errorCode = error;
  }

  public boolean hasError() {
      return this.getError() != -1;
  }

  public boolean hasWarning() {
      // Either warning field on its own makes this true.
      return this.graceLogins != -1 || this.timeBeforeExpiration != -1;
  }

  @Override
  public String toString() {
      int counter = activityCounter;
      StringBuffer buf    = new StringBuffer("PasswordPolicyResponseControl");

      // Example: errorCode 1 with graceLogins 3 gives "PasswordPolicyResponseControl, error:
      // account locked, warning: 3 grace logins remain".
      if (this.hasError()) {
          buf.append(", error: " + ERROR_MESSAGES[this.errorCode]);
      }

      if (this.graceLogins != -1) {
          buf.append(", warning: " + this.graceLogins + " grace logins remain");
      }

      if (this.timeBeforeExpiration != -1) {
          buf.append(", warning: time before expiration is " + this.timeBeforeExpiration);
      }

      if (!this.hasError() && !this.hasWarning()) {
        buf.append(" (no error, no warning)");
      }

      String result = buf.toString();
      if (SuperStorageEntity.debugMode) {
          counter++;
          activityCounter = counter;
      }

      return result;
  }
}
