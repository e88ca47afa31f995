/*
 * Holds the seed and PIN settings for challenge authentication. setSeed turns a 20-character seed
 * into a stored Base64 key, plus hex-encoded and dash-grouped copies that are kept only until the
 * next notification run. sendPasswordNotifications first generates the password and seed where
 * their flags ask for it. It then mails and texts either the new PIN or the mapped-PIN notice and,
 * separately, the new seed, clearing each pending value once it is sent. validate requires a seed
 * and a PIN whenever the mechanism is enabled.
 */
package com.lanlenix.core.controller.user.authentication;

import com.lanlenix.core.controller.authentication.configuration.AuthenticationConfigurationManager;
import com.lanlenix.core.controller.authentication.configuration.AuthenticationMechanismConfiguration;
import com.lanlenix.core.controller.authentication.configuration.MailNotificationConfiguration;
import com.lanlenix.core.controller.authentication.configuration.SMSNotificationConfiguration;
import com.lanlenix.core.controller.user.UserException;
import com.lanlenix.core.controller.user.UserLink;
import com.lanlenix.core.util.SetFile;
import com.lanlenix.core.SeedCodec;
import com.lanlenix.core.util.encoding.base64.Base64Codec;
import com.lanlenix.core.storage.Connection;

import java.text.MessageFormat;

public class ChallengeAuthenticationSettings extends AuthenticationMechanismSettings {
  /**
   * Base64 form of the key from SeedCalculator; unlike the transient fields below, it is included
   * in Java serialization.
   */
  private String mSeed;

  private transient boolean mGenerateSeed = false;
  /**
   * Pending notification values, non-null only between setSeed and the next
   * sendPasswordNotifications.
   */
  protected transient String mNewSeed;
  protected transient String mEncodedNewSeed;

  public void setGenerateSeed(boolean generateSeed) {
    mGenerateSeed = generateSeed;
  }

  @Override
  public String getName() {
    return "Challenge";
  }

  @Override
  public String getPasswordType() {
    return "PIN";
  }

  public boolean isGenerateSeed() {
    return mGenerateSeed;
  }

  
  /**
   * The seed must be exactly 20 characters or formatSeed throws; mEncodedNewSeed is assigned
   * before that check runs.
   */
  public void setSeed(String seed) throws UserException {
    // hex-encode the encoded seed
    StringBuffer hexSeed = new StringBuffer();
    byte[] es = SeedCodec.encode(seed.getBytes());
    for (int i = 0; i < es.length; ++i) {
      int b = (int) es[i] & 0xFF;
      // Masking with 0xFF maps negative bytes to 128..255, and the padding keeps two digits per
      // byte, e.g. byte -1 gives "ff" and byte 10 gives "0a".
      hexSeed.append(b < 0x10 ? "0" : "").append(Integer.toString(b, 0x10));
    }

    mEncodedNewSeed = hexSeed.toString();
    mNewSeed = formatSeed(seed);

    byte[] secretKey = com.lanlenix.core.util.crypto.seed.SeedCalculator.calculateInitialSeedValue(seed, null);
    mSeed = Base64Codec.encode(secretKey);
  }

  public byte[] getSeed() {
    if (mSeed == null) {
      return null;
    }

    return  Base64Codec.decode(mSeed);
  }

  public void generateSeed() {
    try {
      // random seed of 20 characters
      String seedString = generateRandomString(20,20,0,0);
      // seeds are used in upper case
      seedString = seedString.toUpperCase();
      // setSeed is the step that fills mNewSeed, so the next notification run will send this seed.
      setSeed(seedString);
    } catch (UserException e) {
      // Will never come here
    }

    // Clearing the flag stops a later sendPasswordNotifications from generating yet another seed.
    setGenerateSeed(false);
  }


  @Override
  protected AuthenticationMechanismConfiguration getMechanismConfiguration() {
    return AuthenticationConfigurationManager.getInstance().getChallengeConfiguration();
  }
  
  protected boolean hasNewSeed() {
    return mNewSeed != null;
  }
  
  @Override
  protected String readStoredPassword(Connection con) {
    return con.readChallengePassword();
  }

  @Override
  public String[] getAffectedFields(int lcpFunction) {
    // Only function code 1 lists stored fields (the password, its history and the seed); any other
    // code yields an empty array.
    switch (lcpFunction) {
      case 1:
        return new String[] { "mPassword", "mPasswordHistory", "mSeed" };
      default:
        return new String[0];
    }
  }

  @Override
  protected void sendPasswordNotifications(MailNotificationConfiguration mailConfig, MessageText mailSubject, SMSNotificationConfiguration smsConfig, 
      MessageText smsSubject, SetFile caller) throws UserException {

    if (isGeneratePassword()) {
      generatePassword();
    }

    // Seed generation runs before the notices below, so a freshly generated seed is sent in the
    // same call.
    if (isGenerateSeed()) {
      generateSeed();
    }
    
    // tell the user if their pin has changed
    if (mNewPassword != null) {
      sendNotificationWithValue(mailSubject, mailConfig.getChallengePIN(), mNewPassword, caller, "mail.challenge.newPIN");
      sendNotificationWithValue(smsSubject, smsConfig.getChallengePIN(), mNewPassword, caller, "sms.challenge.newPIN");
      mNewPassword = null;
    } else if (mPasswordCleared) {
      // tell the user they are using their mapped password
      sendNotification(mailSubject, mailConfig.getChallengeUseMappedPIN(), caller, "mail.challenge.useMappedPIN");
      sendNotification(smsSubject, smsConfig.getChallengeUseMappedPIN(), caller, "sms.challenge.useMappedPIN");
      mPasswordCleared = false;
    }
    
    // tell the user their new seed
    if (mNewSeed != null) {
      sendNotificationWithValues(mailSubject, mailConfig.getChallengeSeed(), mNewSeed, mEncodedNewSeed, caller, "mail.challenge.newSeed");
      sendNotificationWithValues(smsSubject, smsConfig.getChallengeSeed(), mNewSeed, mEncodedNewSeed, caller, "sms.challenge.newSeed");
      mNewSeed = null;
      mEncodedNewSeed = null;
    }

  }

  @Override
  public void reset() {
  }

  @Override
  public void validate(UserLink link) throws UserException {
    if (!isEnabled()) {
      return;
    }

    // The seed check comes first, so a user missing both seed and PIN is told only about the seed.
    if (!isGenerateSeed() && mSeed == null) {
      throw new UserException(this, 37, MessageFormat.format("Seed not set for {0} Authentication", getName()));
    } else if (!isGeneratePassword() && mNewPassword == null && getStoredPassword(link) == null) {
      throw new UserException(this, 37, MessageFormat.format("{0} not set for {1} Authentication", getPasswordType(), getName()));
    }
  }
  
  /**
   * Formats the seed string into dash-separated groups of five characters
   */
  private String formatSeed(String seed) throws UserException {
    if (seed == null) {
      throw new UserException(seed, 50, "Seed string is null");
    }
    else if (seed.length() != 20) {
      throw new UserException(seed, 50, "Seed string length is not 20");
    }
  
    // Inserting from the highest index down keeps earlier positions unshifted:
    // "ABCDEFGHIJKLMNOPQRST" becomes "ABCDE-FGHIJ-KLMNO-PQRST".
    StringBuffer formattedSeed = new StringBuffer(seed);
    formattedSeed.insert(15, "-");
    formattedSeed.insert(10, "-");
    formattedSeed.insert(5, "-");
    return formattedSeed.toString();
  }

  
  
}
