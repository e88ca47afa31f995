package com.lanlenix.mvpnms.proxy;

import com.lanlenix.core.controller.user.MSAccountSettings;
import com.lanlenix.core.controller.user.User;
import com.lanlenix.core.controller.user.UserController;
import com.lanlenix.core.controller.user.UserException;
import com.lanlenix.core.controller.user.UserIterator;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.mvpnms.controller.msaccount.ControllerApi;
import com.lanlenix.mvpnms.controller.msaccount.ControllerException;
import com.lanlenix.mvpnms.controller.msaccount.MSAccountManager;

import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * The server side of ControllerProxy: MS account operations on the stored users, through
 * MSAccountManager and the user manager. The first argument of each operation names the caller
 * (the realm the request comes from) and is only logged; the second is the user id.
 *
 * Failures are ControllerExceptions: CODE_ONE no such user, CODE_TWO the user has no MS account,
 * CODE_THREE the user has one already, CODE_FOUR the certificate is bound to another user,
 * CODE_FIVE the store failed.
 */
public class ControllerHandler implements ControllerApi {

   private static final CoreLogger log = new CoreLogger();

   /** The MS account attribute holding the granted privileges, a bit mask in decimal. */
   static final String PRIVILEGES_ATTRIBUTE = "privileges";

   public ControllerHandler() {
   }

   public boolean hasPermission(String realm, String userId, int privilege) throws ControllerException {
      // True only when every bit of privilege is set: stored 5 (binary 101) allows 4 but not 6
      // (110). A privilege of 0 is always allowed.
      return (privileges(settings(account(realm, userId))) & privilege) == privilege;
   }

   public void grant(String realm, String userId, int privilege) throws ControllerException {
      MSAccountManager account = account(realm, userId);
      MSAccountSettings settings = settings(account);
      // Adds the bits and stores the mask back as a decimal string, e.g. stored 5 granted 2
      // becomes "7".
      settings.setAttribute(PRIVILEGES_ATTRIBUTE, Integer.toString(privileges(settings) | privilege));
      save(account);
   }

   public void revoke(String realm, String userId, int privilege) throws ControllerException {
      MSAccountManager account = account(realm, userId);
      MSAccountSettings settings = settings(account);
      // Clears only the given bits, e.g. 7 revoked 2 becomes 5. Revoking bits that are not set
      // leaves the value as it was.
      settings.setAttribute(PRIVILEGES_ATTRIBUTE, Integer.toString(privileges(settings) & ~privilege));
      save(account);
   }

   /**
    * Enabling unlocks the MS account and resets its failed logins; disabling locks it.
    */
   public void setEnabled(String realm, String userId, boolean enabled) throws ControllerException {
      MSAccountManager account = account(realm, userId);
      MSAccountSettings settings = settings(account);
      settings.setLocked(!enabled);
      // Only enabling resets the failed logins; disabling keeps the count.
      if (enabled)
         settings.setLoginRetries(0);
      save(account);
   }

   /**
    * Gives the user an MS account.
    */
   public void add(String realm, String userId) throws ControllerException {
      assignUser(realm, findUser(realm, userId));
   }

   public User findUser(String realm, String userId) throws ControllerException {
      // The realm goes only into this trace; the lookup is by user id alone.
      log.trace("findUser(" + realm + ", " + userId + ")");
      try {
         User user = UserController.getInstance().findUser(userId);
         if (user == null)
            throw new ControllerException(ControllerException.CODE_ONE, "No user " + userId);
         return user;
      } catch (StorageException e) {
         throw new ControllerException(ControllerException.CODE_FIVE, e.getMessage());
      }
   }

   /**
    * Binds the certificate to the user's MS account; a certificate bound to another user is
    * refused.
    */
   public void bindCertificate(String realm, User user, X509Certificate certificate) throws ControllerException {
      MSAccountManager account;
      try {
         account = MSAccountManager.getExistingAccount(user);
         MSAccountManager bound = MSAccountManager.findByCertificate(certificate);
         // Compared by user id, so binding a certificate again to its own user is accepted.
         if (bound != null && !bound.getUser().getUserId().equals(user.getUserId()))
            throw new ControllerException(ControllerException.CODE_FOUR,
                  "The certificate is bound to " + bound.getUser().getUserId());
      } catch (UserException e) {
         throw new ControllerException(ControllerException.CODE_TWO, e.getMessage());
      } catch (StorageException e) {
         throw new ControllerException(ControllerException.CODE_FOUR, e.getMessage());
      }
      // Set only after both lookups passed, so a refused or failed bind changes nothing.
      account.findSettings().setCertificate(certificate);
      save(account);
   }

   /**
    * Creates the MS account of the user and stores the user.
    */
   public void assignUser(String realm, User user) throws ControllerException {
      MSAccountManager account;
      try {
         account = MSAccountManager.createAccount(user);
      } catch (UserException e) {
         // createAccount failing is taken as the user already having an MS account.
         throw new ControllerException(ControllerException.CODE_THREE, e.getMessage());
      }
      save(account);
   }

   /**
    * Removes the user's MS account; the user stays.
    */
   public void remove(String realm, String userId) throws ControllerException {
      MSAccountManager account = account(realm, userId);
      User user = account.getUser();
      // The user is saved directly rather than through save(account), since the account settings
      // have just been removed from it.
      user.removeAccountSettings(settings(account));
      try {
         UserController.getInstance().saveUser(user);
      } catch (StorageException e) {
         throw new ControllerException(ControllerException.CODE_FIVE, e.getMessage());
      }
   }

   /**
    * Sets the lock state of the MS account.
    */
   public void setFlag(String realm, String userId, boolean locked) throws ControllerException {
      MSAccountManager account = account(realm, userId);
      settings(account).setLocked(locked);
      save(account);
   }

   /**
    * The ids of the users with an MS account: all of them (VALUE_ONE), or only those whose
    * account is locked (VALUE_TWO).
    */
   public Vector listEntries(String realm, int which) throws ControllerException {
      Vector ids = new Vector();
      try {
         UserIterator users = new UserIterator(0);
         while (users.hasNext()) {
            User user = users.next();
            MSAccountSettings settings;
            try {
               settings = settings(MSAccountManager.getExistingAccount(user));
            } catch (UserException e) {
               // Users without an MS account are never listed.
               continue; // no MS account
            }
            // Every value of which other than VALUE_TWO lists all accounts.
            if (which != VALUE_TWO || settings.isLocked())
               ids.add(user.getUserId());
         }
      } catch (StorageException e) {
         throw new ControllerException(ControllerException.CODE_FIVE, e.getMessage());
      }
      return ids;
   }

   /**
    * Whether the user may log in with the MS account: it exists, is not locked, and the user is
    * neither disabled nor outside its validity period.
    */
   public boolean isAllowed(String realm, String userId) {
      try {
         User user = findUser(realm, userId);
         MSAccountSettings settings = settings(MSAccountManager.getExistingAccount(user));
         // Never throws: a missing user, a missing account or a store failure all give false.
         return !settings.isLocked() && !user.isDisabled() && user.getValidityState() == User.STATUS_VALID;
      } catch (ControllerException e) {
         return false;
      } catch (UserException e) {
         return false;
      }
   }

   // ------------------------------------------------------------------

   private MSAccountManager account(String realm, String userId) throws ControllerException {
      // Fails with CODE_ONE for an unknown user and CODE_TWO for a user without an MS account.
      User user = findUser(realm, userId);
      try {
         return MSAccountManager.getExistingAccount(user);
      } catch (UserException e) {
         throw new ControllerException(ControllerException.CODE_TWO, e.getMessage());
      }
   }

   private static MSAccountSettings settings(MSAccountManager account) {
      return account.findSettings();
   }

   private static int privileges(MSAccountSettings settings) {
      Object value = settings.getAttribute(PRIVILEGES_ATTRIBUTE);
      // A missing or non-string attribute counts as no privileges. A string that is not a decimal
      // int throws NumberFormatException out of the calling operation.
      return (value instanceof String) ? Integer.parseInt((String) value) : 0;
   }

   private static void save(MSAccountManager account) throws ControllerException {
      try {
         account.saveSettings();
      } catch (UserException e) {
         throw new ControllerException(ControllerException.CODE_FIVE, e.getMessage());
      }
   }
}
