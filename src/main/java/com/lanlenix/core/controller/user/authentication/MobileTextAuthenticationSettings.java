/*
 * Password-based mobile text settings that also hold one one-time password with an expiry time.
 * setValidOTP stamps the expiry, and getValidOTP discards the code once that time has passed.
 * sendPasswordNotifications sends at most one kind of notice per call, by both mail and SMS.
 */
package com.lanlenix.core.controller.user.authentication;

import com.lanlenix.core.controller.authentication.configuration.AuthenticationConfigurationManager;
import com.lanlenix.core.controller.authentication.configuration.AuthenticationMechanismConfiguration;
import com.lanlenix.core.controller.authentication.configuration.MailNotificationConfiguration;
import com.lanlenix.core.controller.authentication.configuration.SMSNotificationConfiguration;
import com.lanlenix.core.controller.user.UserException;
import com.lanlenix.core.util.SetFile;
import com.lanlenix.core.storage.Connection;

import java.util.Date;

public class MobileTextAuthenticationSettings extends PasswordAuthenticationSettings {
  // used to validate OTP
  private Date mValidOTPExpires;
  private String mValidOTP;
  
  // sets a new valid OTP that expires after ttl milliseconds
  public void setValidOTP(String otp, long ttl) {
    mValidOTP = otp;
    // Expiry is now plus ttl milliseconds, e.g. a ttl of 300000 expires five minutes after the
    // call; a negative ttl makes the code already expired.
    mValidOTPExpires = new Date(new Date().getTime() + ttl);
  }
  
  
  @Override
  public String getName() {
    return "Mobile Text";
  }

  public String getValidOTP() {
    
    if(mValidOTPExpires == null) { 
      return null; // no valid OTP has been set.
    }
    
    // Expiry is checked lazily on read; at exactly the expiry instant after() is false, so the
    // code is still returned.
    if(new Date().after(mValidOTPExpires)) {
      clearValidOTP(); // OTP has expired
    }
    
    // Null when no OTP was set or it has just been cleared as expired.
    return mValidOTP;
  }
  
  public void clearValidOTP() {
    mValidOTP = null;
    mValidOTPExpires = null;
  }
  
  @Override
  protected String readStoredPassword(Connection con) {
    return con.readMobileTextPassword();
  }

  @Override
  protected AuthenticationMechanismConfiguration getMechanismConfiguration() {
    return AuthenticationConfigurationManager.getInstance().getMobileTextConfiguration();
  }

  @Override
  protected void sendPasswordNotifications(MailNotificationConfiguration mailConfig, MessageText mailSubject, SMSNotificationConfiguration smsConfig,
      MessageText smsSubject, SetFile caller) throws UserException {

    if (isGeneratePassword()) {
      generatePassword();
    }

    // tell the user they are now using directory default password for Mobile Text
    if (mUsePasswordFromStorageChanged && isUsePasswordFromStorage()) {
      sendNotification(mailSubject, mailConfig.getMobileTextUseDirectoryPwd(), caller, "mail.mobileText.useDirectoryPassword");
      sendNotification(smsSubject, smsConfig.getMobileTextUseDirectoryPwd(), caller, "sms.mobileText.useDirectoryPassword");
      // Reset so the same switch is not announced again; a pending mNewPassword stays set for a
      // later call.
      mUsePasswordFromStorageChanged = false;
      return;
    }
    
    // tell the user if their password has changed
    if (mNewPassword != null) {
      sendNotificationWithValue(mailSubject, mailConfig.getMobileTextPwd(), mNewPassword, caller, "mail.mobileText.newPassword");
      sendNotificationWithValue(smsSubject, smsConfig.getMobileTextPwd(), mNewPassword, caller, "sms.mobileText.newPassword");
      mNewPassword = null;
      return;
    }     
    
    // tell the user they are using their mapped password
    if (mPasswordCleared) {
      sendNotification(mailSubject, mailConfig.getMobileTextUseMappedPwd(), caller, "mail.mobileText.useMappedPassword");
      sendNotification(smsSubject, smsConfig.getMobileTextUseMappedPwd(), caller, "sms.mobileText.useMappedPassword");
      mPasswordCleared = false;
    }
    
  }

}
