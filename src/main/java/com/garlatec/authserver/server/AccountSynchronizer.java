/*
 * Copies an AuthAccount's state onto a User and its two settings objects. The
 * authentication-service settings hold the lock, the retries and the per-method settings, and the
 * MSAccountSettings hold the user attributes. The constructor finds or attaches both settings
 * objects, so it must run before updateUser. updateUser writes the account fields, rebuilds the
 * attributes, reconciles the method settings through updateMethods and the apply helpers, and then
 * asks the service settings to send notifications. sendNotifications separately starts a mail or
 * SMS thread from the stored message texts, and failures from the User API are turned into
 * OperationException by AuthServerUtils.convertException.
 */
package com.garlatec.authserver.server;

import com.lanlenix.core.controller.authentication.configuration.AuthenticationConfigurationManager;
import com.lanlenix.core.controller.authentication.configuration.MailNotificationConfiguration;
import com.lanlenix.core.controller.user.MSAccountSettings;
import com.lanlenix.core.controller.user.User;
import com.lanlenix.core.controller.user.UserException;
import com.lanlenix.core.controller.user.authentication.AuthenticationMechanismSettings;
import com.lanlenix.core.controller.user.authentication.AuthenticationServiceAccountSettings;
import com.lanlenix.core.controller.user.authentication.ChallengeAuthenticationSettings;
import com.lanlenix.core.controller.user.authentication.MessageText;
import com.lanlenix.core.controller.user.authentication.MobileTextAuthenticationSettings;
import com.lanlenix.core.controller.user.authentication.PasswordAuthenticationSettings;
import com.lanlenix.core.controller.user.authentication.SynchronizedAuthenticationSettings;
import com.lanlenix.core.storage.StorageException;
import com.garlatec.auth.account.AuthAccount;
import com.garlatec.auth.account.AuthMethod;
import com.garlatec.auth.model.attribute.UserAttribute;
import com.garlatec.h2a.mgtserver.EntityState;
import com.garlatec.util.exception.OperationException;

import java.sql.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

 public final class AccountSynchronizer
 {
   private static final org.apache.log4j.Logger logger = com.garlatec.authserver.AuthServerLoggers.usersLogger;
 
   /**
    * Source of every copied value; it is only read here.
    */
   final AuthAccount authAccount;
 
   /**
    * Target user; the constructor may attach settings to it and updateUser overwrites its fields.
    */
   final User account;
   /**
    * Holds the retry and lock state and the per-method settings; fixed for the object's lifetime.
    */
   private final AuthenticationServiceAccountSettings as;
   private final MSAccountSettings methodSettings;
 
   /**
    * A CREATED account gets fresh settings objects attached to the user, while any other state
    * reuses those already on the user, adding an MSAccountSettings only when none is found.
    */
   AccountSynchronizer(AuthAccount authAccount, User user)
     throws OperationException
   {
     this.authAccount = authAccount;
     this.account = user;
 
     if (authAccount.getState() == EntityState.CREATED) {
       this.as = new AuthenticationServiceAccountSettings();
       this.methodSettings = new MSAccountSettings();
       try {
         this.account.addAccountSettings(this.as);
         this.account.addAccountSettings(this.methodSettings);
       } catch (UserException e) {
         throw com.garlatec.authserver.AuthServerUtils.convertException(logger, e, "Failed to add Method Settings.");
       }
     } else {
       this.as = com.garlatec.authserver.AuthServerUtils.findAuthenticationServiceSettings(this.account);
 
       MSAccountSettings tmp = com.garlatec.authserver.AuthServerUtils.findMSAccountSettings(this.account);
       if (tmp == null) {
         tmp = new MSAccountSettings();
         try {
           this.account.addAccountSettings(tmp);
         } catch (UserException e) {
           throw com.garlatec.authserver.AuthServerUtils.convertException(logger, e, "Failed to add User Settings.");
         }
       }
       this.methodSettings = tmp;
     }
   }
 
   public final void updateUser()
     throws OperationException, UserException
   {
     this.account.setType(this.authAccount.getLanleNixStorageTransactionKey());
     this.account.setDisabled(this.authAccount.isDisabled());
     this.account.setUserId(this.authAccount.getName());
     this.account.setDisplayName(this.authAccount.getDisplayName());
     this.account.setEmailAddress(this.authAccount.getEmailAddress());
     this.account.setMobileNumber(this.authAccount.getPhoneNumber());
     // Without an activation date an existing start date is kept; a missing one becomes "now".
     if ((this.authAccount.getActivationDate() != null) || (this.account.getValidFrom() == null)) {
       Date tmp = (this.authAccount.getActivationDate() == null) ? new Date(System.currentTimeMillis()) : this.authAccount.getActivationDate();
 
       this.account.setValidFrom(tmp);
     }
     // Copied unconditionally, so a null expiration date on the account also replaces the user's
     // end date.
     this.account.setValidTo(this.authAccount.getExpirationDate());
     // A nonzero current retry count leaves the stored count as it is; only a reset to 0 on the
     // account is passed through.
     if (this.authAccount.getCurrentLoginRetries() == 0)
     {
       this.as.setLoginRetries(0);
     }
     this.as.setMaxLoginRetries(this.authAccount.getMaxLoginRetries());
     this.as.setLocked(this.authAccount.isLocked());
     // The time lock is only cleared here and never set.
     if (!this.authAccount.isTimeLocked()) {
       this.as.setUserTimeLocked(null);
     }
     // Clearing first means attributes removed from the account disappear from the user instead of
     // lingering next to the new ones.
     this.methodSettings.clearAttributes();
 
     List attributes = this.authAccount.getUserAttributes();
     for (Iterator iterator = attributes.iterator(); iterator.hasNext(); ) { UserAttribute attr = (UserAttribute)iterator.next();
 
       this.methodSettings.setAttribute(attr.getName(), attr.getValue()); }
 
     updateMethods();
 
     // Delegates to the service settings' own sendNotifications with the user link, id and display
     // name, tagged "Internal"; it does not call this class's sendNotifications.
     this.as.sendNotifications(this.account.getUserLink(), this.account.getUserId(), this.account.getDisplayName(), "Internal");
   }
 
   /**
    * At most one channel is used, chosen by the configured default; any other default value, a
    * missing address or number, or a missing message text sends nothing. Sending runs on a new
    * thread, so this returns without waiting for delivery.
    */
   public final void sendNotifications()
   {
     MessageText smsNotify = this.as.getSMSNotify();
     MessageText mailNotify = this.as.getMailNotify();
     int defaultNotification = AuthenticationConfigurationManager.getInstance().getNotificationConfiguration().getDefaultNotification();
 
     // 1 = notify by mail, 2 = notify by SMS
     if ((defaultNotification == 1) && (this.account.getResolvedEmailAddress() != null) && (mailNotify != null)) {
       new EmailNotificationThread(this.account, mailNotify).start();
     }
     if ((defaultNotification == 2) && (this.account.getResolvedMobileNumber() != null) && (smsNotify != null)) {
       new SmsNotificationThread(this.account, smsNotify).start();
     }
   }
 
   /**
    * Each method on the account creates or updates its settings, and afterwards every type that
    * was not seen is set to null, so methods removed from the account are dropped from the user.
    * An unknown type throws after earlier methods were already applied and before any clearing
    * happens.
    */
   private final void updateMethods()
     throws OperationException
   {
     boolean hasMobileText = false; boolean hasChallenge = false; boolean hasPassword = false; boolean hasSynchronized = false;
 
     // The double cast turns the raw set into Set<AuthMethod>; elements are only type-checked as
     // each one is taken.
     for (AuthMethod m : (Set<AuthMethod>) (Set) this.authAccount.getMethods()) {
       switch (m.getType())
       {
       case MOBILE_TEXT:
         updateMobileTextSettings(m);
         hasMobileText = true;
         break;
       case CHALLENGE:
         updateChallengeSettings(m);
         hasChallenge = true;
         break;
       case PASSWORD:
         updatePasswordSettings(m);
         hasPassword = true;
         break;
       case SYNCHRONIZED:
         updateSynchronizedSettings(m);
         hasSynchronized = true;
         break;
       default:
         throw new OperationException("Failed to update/add user. Unknown method type: " + m.getType());
       }
     }
     if (!hasMobileText) this.as.setMobileTextAuthenticationSettings(null);
     if (!hasChallenge) this.as.setChallengeAuthenticationSettings(null);
     if (!hasPassword) this.as.setPasswordAuthenticationSettings(null);
     if (!hasSynchronized) this.as.setSynchronizedAuthenticationSettings(null);
   }
 
   /**
    * A load failure is only logged, and the unloaded configuration is still returned, so callers
    * get an object rather than null.
    */
   private static final MailNotificationConfiguration createMailConfiguration()
   {
     MailNotificationConfiguration result = new MailNotificationConfiguration();
     try {
       result.load();
     } catch (StorageException e) {
       logger.error("Failed to load Mail Notification Configuration", e);
     }
     return result;
   }
 
   /**
    * Gets or creates the challenge settings the same way as the other types, but applies the seed
    * as well.
    */
   private final void updateChallengeSettings(AuthMethod m)
     throws OperationException
   {
     ChallengeAuthenticationSettings challengeSettings = this.as.getChallengeAuthenticationSettings();
     if (challengeSettings == null) {
       challengeSettings = new ChallengeAuthenticationSettings();
       this.as.setChallengeAuthenticationSettings(challengeSettings);
     }
     applyChallengeSettings(challengeSettings, m);
   }
 
   private final void updateSynchronizedSettings(AuthMethod m)
     throws OperationException
   {
     SynchronizedAuthenticationSettings synchronizedSettings = this.as.getSynchronizedAuthenticationSettings();
     if (synchronizedSettings == null) {
       synchronizedSettings = new SynchronizedAuthenticationSettings();
       this.as.setSynchronizedAuthenticationSettings(synchronizedSettings);
     }
     applyCommonSettings(synchronizedSettings, m);
   }
 
   private final void updateMobileTextSettings(AuthMethod m)
     throws OperationException
   {
     MobileTextAuthenticationSettings mobileTextSettings = this.as.getMobileTextAuthenticationSettings();
     if (mobileTextSettings == null) {
       mobileTextSettings = new MobileTextAuthenticationSettings();
       this.as.setMobileTextAuthenticationSettings(mobileTextSettings);
     }
     applyCommonSettings(mobileTextSettings, m);
   }
 
   private final void updatePasswordSettings(AuthMethod m)
     throws OperationException
   {
     PasswordAuthenticationSettings passwordSettings = this.as.getPasswordAuthenticationSettings();
     if (passwordSettings == null) {
       passwordSettings = new PasswordAuthenticationSettings();
       this.as.setPasswordAuthenticationSettings(passwordSettings);
     }
     applyCommonSettings(passwordSettings, m);
   }
 
   /**
    * Copies the four flags and then handles the password. Password settings only record the
    * use-stored-password flag, and any other type drops its own password when that flag is set.
    * When the flag is unset, the method's password is written unless it is the placeholder.
    * Example: a mobile-text method with the flag true has its password cleared and nothing else
    * written.
    */
   private static final void applyCommonSettings(AuthenticationMechanismSettings settings, AuthMethod m)
     throws OperationException
   {
     settings.setEnabled(m.isEnabled());
     settings.setNeverExpires(m.isNeverExpires());
     settings.setChangeAtNextLogon(m.isChangeAtNextLogon());
     settings.setCannotChange(m.isCannotChange());
 
     boolean mayUse = m.isUsePasswordFromStorage();
     if ((settings instanceof PasswordAuthenticationSettings))
       ((PasswordAuthenticationSettings)settings).setUsePasswordFromStorage(mayUse);
     else if (mayUse)
       settings.clearPassword();
     if (!mayUse)
       try
       {
         String password = m.getPassword();
         // this placeholder value leaves the stored password unchanged
         if ("\u6969".equals(password)) {
           // This is the last step, so returning early skips only the password write.
           return;
         }
         settings.setPassword(password);
       } catch (UserException e) {
         throw com.garlatec.authserver.AuthServerUtils.convertException(logger, e, "Failed to update the password for method " + m.getType().getDisplayName() + ".");
       }
   }
 
   /**
    * Common settings go first, so the password is already handled if the seed update fails.
    * Hyphens are stripped from a new seed, for example "AB12-CD34" becomes "AB12CD34".
    */
   private static final void applyChallengeSettings(ChallengeAuthenticationSettings settings, AuthMethod m)
     throws OperationException
   {
     applyCommonSettings(settings, m);
     try
     {
       String seed = m.getSeed();
       // this placeholder value leaves the stored seed unchanged
       if (!"\u6969".equals(seed))
         settings.setSeed(seed.replace("-", ""));
     }
     catch (UserException e)
     {
       throw com.garlatec.authserver.AuthServerUtils.convertException(logger, e, "Failed to update the seed for method " + m.getType().getDisplayName() + ".");
     }
   }
 
   /**
    * Loads a new configuration on every call; nothing is cached.
    */
   static MailNotificationConfiguration getMailConfiguration() {
     return createMailConfiguration();
   }
 
   /**
    * Gives other classes in the package access to the users logger.
    */
   static Logger getLogger() {
     return logger;
   }
 }
