/*
 * Holds the message key for the error shown when an account is set without a password.
 */
package com.lanlenix.xpi.smtp;

public interface SmtpErrorKeys
{
   public static final String passwordEmptyError = "error.password-empty";
}
