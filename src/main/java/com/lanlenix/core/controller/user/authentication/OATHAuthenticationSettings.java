/*
 * Extends the challenge settings with a set of OATH tokens and a choice to use the password from
 * storage. Tokens enter only through addToken or addTokens, after isValidToken accepts them.
 * removeRevokedTokens pushes each enabled or revoked token's revocation status to the shared OATH
 * service, drops disabled or revoked tokens and disables the mechanism when none remain. The
 * notification override replaces the challenge one, so no seed is generated or sent from it, and
 * it sends one kind of notice per call.
 */
package com.lanlenix.core.controller.user.authentication;

import com.lanlenix.core.controller.authentication.configuration.AuthenticationConfigurationManager;
import com.lanlenix.core.controller.authentication.configuration.AuthenticationMechanismConfiguration;
import com.lanlenix.core.controller.authentication.configuration.MailNotificationConfiguration;
import com.lanlenix.core.controller.authentication.configuration.SMSNotificationConfiguration;
import com.lanlenix.core.controller.oath.OATHToken;
import com.lanlenix.core.controller.oath.OathService;
import com.lanlenix.core.controller.oath.OathServiceRegistry;
import com.lanlenix.core.controller.oath.Provider;
import com.lanlenix.core.controller.oath.TokenState;
import com.lanlenix.core.controller.oath.TokenStatus;
import com.lanlenix.core.controller.user.UserException;
import com.lanlenix.core.util.SetFile;
import com.lanlenix.core.util.text.StringUtil;
import com.lanlenix.core.linkcontrol.LcpException;
import com.lanlenix.core.storage.Connection;
import com.lanlenix.core.storage.StorageException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class OATHAuthenticationSettings extends ChallengeAuthenticationSettings {
  
  private boolean mUsePasswordFromStorage;
  /** Whether {@link #mUsePasswordFromStorage} changed since the user was last notified */
  private boolean mUsePasswordFromStorageChanged;
  
  /**
   * Whether a token counts as a duplicate depends on OATHToken's equals and hashCode.
   */
  private final HashSet<OATHToken<Provider, TokenStatus>> mOATHTokens = new HashSet<OATHToken<Provider, TokenStatus>>(4);  
  private static final long serialVersionUID = 826078808804246020L;

  /**
   * One service instance shared by all settings objects, taken from the registry when the class
   * loads.
   */
  private static final OathService oathService = OathServiceRegistry.getInstance();
  
  /**
   * Returns false and leaves the set unchanged for an invalid token; a valid token already present
   * is not added twice but still returns true.
   */
  public boolean addToken(OATHToken<Provider, TokenStatus> token) {
    if (isValidToken(token)) {
      mOATHTokens.add(token);
      return true;
    }
    return false;
  }

  public void addTokens(Set<OATHToken<Provider, TokenStatus>> tokens) {

    // Null or empty input is a no-op; invalid entries are skipped silently rather than failing the
    // whole batch.
    if (tokens == null || tokens.isEmpty()) {
      return;
    }

    for (OATHToken<Provider, TokenStatus> token : tokens) {
      if (isValidToken(token)) {
        mOATHTokens.add(token);
      }
    }
  }

  @Override
  public String getName() {
    return "OATH";
  }

  @Override
  protected String readStoredPassword(Connection con) {
    return con.readOATHPassword();
  }

  @Override
  protected AuthenticationMechanismConfiguration getMechanismConfiguration() {
    return AuthenticationConfigurationManager.getInstance().getOathConfiguration();
  }

  @Override
  protected void sendPasswordNotifications(MailNotificationConfiguration mailConfig, MessageText mailSubject, SMSNotificationConfiguration smsConfig, 
      MessageText smsSubject, SetFile caller) throws UserException {
    if (isGeneratePassword()) {
      generatePassword();
    }

    // tell the user if they are now using directory default password for OATH
    if (mUsePasswordFromStorageChanged && isUsePasswordFromStorage()) {
      sendNotification(mailSubject, mailConfig.getOATHUseDirectoryPwd(), caller, "mail.oath.useDirectoryPassword");
      sendNotification(smsSubject, smsConfig.getOATHUseDirectoryPwd(), caller, "sms.oath.useDirectoryPassword");
      mUsePasswordFromStorageChanged = false;
      return;
    }

    // tell the user if their password has changed
    if (mNewPassword != null) {
      sendNotificationWithValue(mailSubject, mailConfig.getOATHPwd(), mNewPassword, caller, "mail.oath.newPassword");
      sendNotificationWithValue(smsSubject, smsConfig.getOATHPwd(), mNewPassword, caller, "sms.oath.newPassword");
      mNewPassword = null;
      return;
    }

    // tell the user they are using their mapped password
    if (mPasswordCleared) {
      sendNotification(mailSubject, mailConfig.getOATHUseMappedPwd(), caller, "mail.oath.useMappedPassword");
      sendNotification(smsSubject, smsConfig.getOATHUseMappedPwd(), caller, "sms.oath.useMappedPassword");
      mPasswordCleared = false;
    }

  }

  /**
   * @return the tokens as an unmodifiable set
   */
  public Set<OATHToken<Provider, TokenStatus>> getListOfTokens() {
    return Collections.unmodifiableSet(mOATHTokens);
  }

  public void clearTokens() {
    mOATHTokens.clear();
  }

  public static boolean isValidToken(OATHToken<Provider, TokenStatus> token) {
    // A token needs a non-null reference, an id that passes StringUtil.isNotEmpty and a provider
    // with a non-null id.
    return token != null && StringUtil.isNotEmpty(token.getTokenId()) && isValidProvider(token.getProvider());
  }

  public static boolean isValidProvider(Provider provider) {
    return provider != null && provider.getId() != null;
  }

  /**
   * Passes the revocation status of enabled or revoked tokens to the OATH service
   * and removes disabled or revoked tokens.
   * 
   * @throws LcpException
   * @throws StorageException
   */
  public void removeRevokedTokens() throws LcpException, StorageException {
    for (Iterator<OATHToken<Provider, TokenStatus>> it = mOATHTokens.iterator(); it.hasNext();) {
      OATHToken<Provider, TokenStatus> token = it.next();
      // Enabled and not revoked: status pushed, token kept. Enabled and revoked: pushed and
      // removed. Disabled and revoked: pushed and removed. Disabled and not revoked: removed
      // without a push.
      if (token.isEnabled() || TokenState.REVOKED == token.getRevocationStatus().getStatus()) {
        oathService.setTokenStatus(token, token.getRevocationStatus());
      }
      if (!token.isEnabled() || TokenState.REVOKED == token.getRevocationStatus().getStatus()) {
        // Removal goes through the iterator so the set is not changed behind the loop. If the
        // service call throws, tokens already handled stay removed and the enabled flag is left as
        // it was.
        it.remove();
      }
    }

    // Set the OATH enabled status as false if there are no tokens left
    if (mOATHTokens.isEmpty()) {
      // This also runs when the set was already empty before the call.
      setEnabled(false);
    }
  }

  public boolean isUsePasswordFromStorage() {
    return mUsePasswordFromStorage;
  }

  public void setUsePasswordFromStorage(boolean usePasswordFromStorage) {
    // Compared before assigning so the flag reflects the old value; setting the same value twice
    // clears a pending change, e.g. false to true then true again drops the notice.
    mUsePasswordFromStorageChanged = usePasswordFromStorage != mUsePasswordFromStorage;
    mUsePasswordFromStorage = usePasswordFromStorage;
  }

}
