package com.lanlenix.mvpnms.controller.msaccount;

import com.lanlenix.core.controller.user.MSAccountSettings;
import com.lanlenix.core.controller.user.User;
import com.lanlenix.core.controller.user.UserController;
import com.lanlenix.core.controller.user.UserException;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.StorageResettable;

import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * This class contains static methods that apply to MS accounts.
 * 
 * 
 * This is a wrapper for using MSAccountSettings.
 * It handles validation and complex data.
 */
public class MSAccountManager
{
   private User user;
   private MSAccountManager(User user)
   {
      this.user = user;
   }
   
   /**
    * Returns an MSAccountManager for a given user
    * and checks that the corresponding MSAccountSettings exist.
    */
   public static MSAccountManager getExistingAccount(User user) throws UserException {
      // The manager is built before the check because exists() reads the settings list through
      // this instance's user.
      MSAccountManager am = new MSAccountManager(user);
      // Callers get either a manager whose user already holds MS account settings, or an
      // exception; null is never returned.
      if (!am.exists()) {
         throw new UserException("MS account settings for "
             + user.getValue2() + " does not exist");
      }
      return am;
   }
   
   /**
    * Creates MSAccountSettings for a given User
    */
   public static MSAccountManager createAccount(User user) throws UserException 
   {
      // The check runs first, so a user never ends up holding two MSAccountSettings entries
      // through this method.
      MSAccountManager am = new MSAccountManager(user);
      if (am.exists()) {
         throw new UserException("MS account settings for "
             + user.getValue2() + " already exists");
      }
      // The new settings are attached only to the in-memory user; this method does not persist
      // them.
      MSAccountSettings settings = new MSAccountSettings(user);
      user.addAccountSettings(settings);
      return am;
   }

   /**
    * Stores the user with its existing MS account settings;
    * fails if the user has none.
    */
   public void saveSettings() throws UserException {
      // Only the first MSAccountSettings in the user's list is looked at; see findSettings.
      MSAccountSettings settings = findSettings();
      if (settings == null) {
         throw new UserException("MS account settings for "
             + user.getValue2() + " does not exist");
      }
      try {
         UserController.getInstance().saveUser(user);
      } catch (StorageException e) {
         throw new UserException(e.getMessage());
      }
   }
   
   
   public User getUser(){
      return user;
   }
   
   
   /**
    * Checks that the corresponding MSAccountSettings exist.
    */
   public static boolean hasSettings(User user) {
      // This is a throwaway instance, so the check has no side effects on the user.
      return new MSAccountManager(user).exists();
   }

   private boolean exists() {
      return findSettings() != null;
   }
   
   /**
    * Returns the first entry in the user's settings list that is an MSAccountSettings, or null if
    * there is none. An empty list also gives null.
    */
   public MSAccountSettings findSettings() {
      Vector settings = user.getAccountSettingsList();
      for (int i = 0; i < settings.size(); i++) {
         // Every element is cast to StorageResettable before the type test, so any other element
         // type fails here with a ClassCastException.
         StorageResettable ss = (StorageResettable)settings.get(i);
         if (ss instanceof MSAccountSettings) {
            return (MSAccountSettings)ss;
         }
      }
      return null;
   }
   
   
   /**
    * Finds User by their MS certificate.
    * 
    * @param cert the MS certificate
    * @return MSAccountManager for the certificate
    *    or null if no corresponding account
    * @throws StorageException when more than one user
    *    has the given certificate
    */
   public static MSAccountManager findByCertificate(X509Certificate cert) throws
      StorageException
   {
      try {
         // The lookup goes by a key derived from the certificate, not by the certificate object
         // itself.
         String key = MSAccountSettings.getCertificateKey(cert);

         Vector users = UserController.getInstance().findUsers
            (key, 6, 2);
            
         // Exactly one match is the only case that yields a manager; zero matches and duplicates
         // are handled separately below.
         if (users.size() == 1) {
            return new MSAccountManager((User)users.get(0));
         } else if (users.size() > 1) {
            throw new StorageException
               (new Exception("The certificate is already bound to " + 
                       users.size() + " users"));
         } else {
            return null; // no users have this certificate
         }
         
      } catch (StorageException e) {
         // Error code 3 from the storage layer is treated the same as an empty result. Every other
         // storage error is rethrown unchanged.
         if (e.getErrorCode() == 3) {
            return null; // no users have this certificate
         } else {
            throw e;
         }
      }
   }

}
