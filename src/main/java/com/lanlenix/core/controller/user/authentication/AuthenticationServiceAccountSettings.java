package com.lanlenix.core.controller.user.authentication;

import com.lanlenix.core.controller.authentication.configuration.AuthenticationConfigurationManager;
import com.lanlenix.core.controller.authentication.configuration.MailNotificationConfiguration;
import com.lanlenix.core.controller.authentication.configuration.SMSNotificationConfiguration;
import com.lanlenix.core.controller.user.AccountSettings;
import com.lanlenix.core.controller.user.User;
import com.lanlenix.core.controller.user.UserException;
import com.lanlenix.core.controller.user.UserLink;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.util.SetFile;

import java.text.MessageFormat;
import java.util.Date;

/** Class AuthenticationServiceAccountSettings
 * Extends AccountSettings
 *
 */
public class AuthenticationServiceAccountSettings extends AccountSettings		
{
    private static final long serialVersionUID = -1317937498022168672L;

	private Date mUserTimeLocked;

	private ChallengeAuthenticationSettings mChallengeSettings;
	private MobileTextAuthenticationSettings mMobileTextSettings;
	private PasswordAuthenticationSettings mPasswordSettings;
	private SynchronizedAuthenticationSettings mSynchronizedSettings;
	private WebAuthenticationSettings mWebSettings;
	private RADIUSClientAttributes mRADIUSClientAttributes;
    private OATHAuthenticationSettings mOATHSettings;
	
	private String mEmailAddress;
	private String mMobileNumber;
	
	/**
	 * Transient: the notification texts exist only after sendNotifications on this instance and
	 * are null again after deserialization.
	 */
	private transient MessageText mMailNotify = null;
	private transient MessageText mSMSNotify = null;
	
	private boolean    mASLocked;
	
	
	private String	mUserChallengeQuestion;
	private String	mUserChallengeResponse;
	
	private Date	mUserIdSent;
	
	/**
	 * Transient: after deserialization this is false until clear or setCountable runs.
	 */
	private transient boolean 	mIsCountable;
	
	private static final CoreLogger logger = new CoreLogger(); 
	
	
	/** Class Constructor. */
	public AuthenticationServiceAccountSettings()
	{
	}
	
	/** Class Constructor. */
	public AuthenticationServiceAccountSettings(User user)
	{
		// The user passed here is what clear later reads back through getUser to copy the contact
		// data.
		super(user);
	}
	
	/**
	 * Returns true if these settings can be removed automatically, i.e. none of the checked settings is set.
	 * Checked settings are: UserTimeLocked, RADIUS, MobileText, Web, Challenge, Password, Synchronized and OATH.
	 * @return boolean true if these settings can be removed automatically, false otherwise
	 */
	@Override
	public boolean isAutoRemoveAllowed()
	{
		// The lock flag, the challenge question and response, the contact fields and the id-sent
		// date are not part of this check. They do not prevent automatic removal.
		if ( mUserTimeLocked == null && mRADIUSClientAttributes == null &&
			 mMobileTextSettings == null && mWebSettings == null && mChallengeSettings == null && mPasswordSettings == null && mSynchronizedSettings == null && mOATHSettings == null)
			return true;
		return false;
	}
	
	/**
	 * Sets the authentication locked flag for this Authentication Service.
	 * @param aASLocked boolean - true if the Authentication Service is locked, false otherwise
	 */
	@Override
	public void setLocked(boolean aASLocked)
	{
		// This flag is separate from the time lock; isUserTimeLocked does not read it.
		mASLocked = aASLocked;
	}
	
	/**
	 * Checks if authentication for this Authentication Service is locked.
	 * @return boolean - true if the Authentication Service is locked, false otherwise
	 */
	@Override
	public boolean isLocked()
	{
		return mASLocked;
	}
	
	/**
	 * Set the Challenge AS for this user.
	 * @param aChallengeSettings ChallengeSettings - the challenge settings object
	 */
	public void setChallengeAuthenticationSettings(ChallengeAuthenticationSettings aChallengeSettings)
	{
		mChallengeSettings = aChallengeSettings;
	}
	
	/**
	 * Returns the Challenge settings object for this Authentication Service.
	 * @return the ChallengeAuthenticationSettings object for this Authentication Service
	 */
	public ChallengeAuthenticationSettings getChallengeAuthenticationSettings()
	{
		return mChallengeSettings;
	}

	/**
	 * Set the MobileText AS for this user.
	 * @param aMobileTextSettings MobileTextSettings - the mobile text settings object
	 */
	
	public void setMobileTextAuthenticationSettings(MobileTextAuthenticationSettings aMobileTextSettings)
	{
		mMobileTextSettings = aMobileTextSettings;
	}

	/**
	 * Returns the MobileText settings object for this Authentication Service.
	 * @return MobileTextAuthenticationSettings
	 */
	public MobileTextAuthenticationSettings getMobileTextAuthenticationSettings()
	{
		return mMobileTextSettings;
	}

	/**
	 * Set the Password AS for this user.
	 * @param aPasswordSettings PasswordSettings - the password settings object
	 */
	public void setPasswordAuthenticationSettings(PasswordAuthenticationSettings aPasswordSettings)
	{
		mPasswordSettings = aPasswordSettings;
	}
	
	/**
	 * Returns the Password settings object for this Authentication Service.
	 * @return the PasswordAuthenticationSettings object for this Authentication Service
	 */
	public PasswordAuthenticationSettings getPasswordAuthenticationSettings()
	{
		return mPasswordSettings;
	}

	/**
	 * Set the Synchronized AS for this user.
	 * @param aSynchronizedSettings SynchronizedSettings - the synchronized settings object
	 */
	public void setSynchronizedAuthenticationSettings(SynchronizedAuthenticationSettings aSynchronizedSettings)
	{
		mSynchronizedSettings = aSynchronizedSettings;
	}

	/**
	 * Returns the Synchronized settings object for this Authentication Service.
	 * @return the SynchronizedAuthenticationSettings object for this Authentication Service
	 */
	public SynchronizedAuthenticationSettings getSynchronizedAuthenticationSettings()
	{
		return mSynchronizedSettings;
	}

	/**
	 * Set the Web AS for this user.
	 * @param aWebSettings WebSettings - the Web settings object
	 */
	public void setWebAuthenticationSettings(WebAuthenticationSettings aWebSettings)
	{
		mWebSettings = aWebSettings;
	}
	
	/**
	 * Returns the Web settings object for this Authentication Service.
	 * @return the WebAuthenticationSettings object for this Authentication Service
	 */
	public WebAuthenticationSettings getWebAuthenticationSettings()
	{
		return mWebSettings;
	}

	/**
	 * @return Returns MessageText.
	 */
	public MessageText getMailNotify()
	{
		if (mMailNotify == null)
			return null;
		else
			return mMailNotify;
	}

	/**
	 * @param aMobileNumber The mMobileNumber to set.
	 */
	public void setMobileNumber(String aMobileNumber){
		if (aMobileNumber == null){			
			mMobileNumber = null;
		} else 
			mMobileNumber= aMobileNumber;	
	}
	
	
	/**
	 * Sets the RADIUS client attributes.
	 * @param aRADIUSClientAttributes the RADIUS client attributes
	 */
	public void setRADIUSClientAttributes(RADIUSClientAttributes aRADIUSClientAttributes)
	{
		mRADIUSClientAttributes = aRADIUSClientAttributes;
	}
	
	/**
	 * Returns the RADIUS client attributes.
	 * @return the RADIUS client attributes
	 */
	public RADIUSClientAttributes getRADIUSClientAttributes()
	{
		return mRADIUSClientAttributes;
	}
	
	/** @return MessageText */
	public MessageText getSMSNotify()
	{
		if (mSMSNotify == null)
			return null;
		else
			return mSMSNotify;
	}
	
	/**
	 * Sets the user's time locked.
	 * @param aLockDate Date - the date when the user time locked should be unlocked
	 */
	public void setUserTimeLocked(Date aLockDate)
	{
		mUserTimeLocked = aLockDate;
	}

	/**
	 * Returns the user's time locked.
	 * @return Date - returns the date when the user time locked will be unlocked
	 */
	public Date getUserTimeLocked()
	{
		return mUserTimeLocked;
	}
	
	/**
	 * Returns true if the user is time locked.
	 * @return boolean - true if the user is locked
	 */
	public boolean isUserTimeLocked()
	{
		// A lock date in the past means not locked. The date itself stays set, though, so
		// isAutoRemoveAllowed keeps returning false until setUserTimeLocked(null) is called.
		if (mUserTimeLocked == null)
			return false;
		else
		{
			// The comparison uses the current clock on every call, so the result changes by itself
			// once the lock date passes.
			return mUserTimeLocked.after(new Date());
		}
	}
	
	public String getUserChallengeQuestion()
	{
		return mUserChallengeQuestion;
	}

	public void setUserChallengeQuestion(String aUserChallengeQuestion)
	{
		this.mUserChallengeQuestion = aUserChallengeQuestion;
	}

	public String getUserChallengeResponse()
	{
		return mUserChallengeResponse;
	}

	public void setUserChallengeResponse(String aUserChallengeResponse)
	{
		this.mUserChallengeResponse = aUserChallengeResponse;
	}

	public Date getUserIdSent()
	{
		return mUserIdSent;
	}

	public void setUserIdSent()
	{
		// Records the current time. The caller cannot choose the date.
		this.mUserIdSent = new Date();
	}
		
	// Method invokes a mechanism but only if its not null
	private void invokeMechanism(AuthenticationMechanismSettings aMechSettings, UserLink aUserLink) throws UserException {
		try {
			// Check the mechanism for constraints

            if (aMechSettings != null) {
                aMechSettings.validate(aUserLink);
            }
		} 
		catch (UserException e) {
			throw e;
		}
	}

	/**
	 * Lets a mechanism add its notification texts to the given mail and SMS texts,
	 * but only if the mechanism is not null.
	 */ 
	private void applyNotifications(
		AuthenticationMechanismSettings aMechSettings, 
		MailNotificationConfiguration aMailConfig,	MessageText aTheMailText, 
		SMSNotificationConfiguration aSMSConfig,	MessageText aTheMobileText,
	    SetFile aLanguageFile
	) throws UserException {
		try {
            // Each mechanism appends to the same two MessageText objects, so the order of the
            // calls in sendNotifications is the order of the texts.
            if (aMechSettings != null) {
                aMechSettings.sendNotifications(aMailConfig, aTheMailText, aSMSConfig, aTheMobileText, aLanguageFile);
            }
		} 
		catch (UserException e) {
			throw e;
		}
	}
	
	public void sendNotifications( UserLink aUserLink, String aUserPass, String aUserId, String aLangCode ) throws UserException
	{
	    // Without a language file, only the configured headers and footers are used.
	    sendNotifications( aUserLink, aUserPass, aUserId, aLangCode, null );
	}

	public void sendNotifications( UserLink aUserLink, String aUserPass, String aUserId, String aLangCode, SetFile aLanguageFile ) throws UserException
	{
		// first check the settings
		invokeMechanism(getMobileTextAuthenticationSettings(), aUserLink);
		invokeMechanism(getWebAuthenticationSettings(), aUserLink);
		invokeMechanism(getChallengeAuthenticationSettings(), aUserLink);
		invokeMechanism(getPasswordAuthenticationSettings(), aUserLink);
		invokeMechanism(getSynchronizedAuthenticationSettings(), aUserLink);

		// if they pass then we can go through and do the notification logic
		MailNotificationConfiguration mailNotificationConfig;
		mailNotificationConfig = AuthenticationConfigurationManager.getInstance().getMailNotificationConfiguration();

		SMSNotificationConfiguration smsNotificationConfig;
		smsNotificationConfig = AuthenticationConfigurationManager.getInstance().getSmsNotificationConfiguration();

		mMailNotify = new MessageText();
		mSMSNotify = new MessageText();

		// Unlike validation, OATH settings also get the chance to add notification texts.
		applyNotifications(getMobileTextAuthenticationSettings(), mailNotificationConfig, mMailNotify, smsNotificationConfig, mSMSNotify, aLanguageFile);
		applyNotifications(getWebAuthenticationSettings(), mailNotificationConfig, mMailNotify, smsNotificationConfig, mSMSNotify, aLanguageFile);
		applyNotifications(getChallengeAuthenticationSettings(), mailNotificationConfig, mMailNotify, smsNotificationConfig, mSMSNotify, aLanguageFile);
		applyNotifications(getPasswordAuthenticationSettings(), mailNotificationConfig, mMailNotify, smsNotificationConfig, mSMSNotify, aLanguageFile);
		applyNotifications(getSynchronizedAuthenticationSettings(), mailNotificationConfig, mMailNotify, smsNotificationConfig, mSMSNotify, aLanguageFile);
		applyNotifications(getOATHAuthenticationSettings(), mailNotificationConfig, mMailNotify, smsNotificationConfig, mSMSNotify, aLanguageFile);
		
	    // MessageFormat arguments for headers and footers: {0} is the user id, {1} the password
	    // and {2} the language code. For example, "Id {0}" with user id "abc" gives "Id abc".
	    Object[] myObjects = new Object[] { aUserId, aUserPass, aLangCode };

	    
		// Mail and SMS texts are built again on every call and replace the previous ones. A
		// channel to which no mechanism added text ends up null rather than empty, so
		// getMailNotify and getSMSNotify return null in that case.
		if (mMailNotify.size() > 0) {
			// A header is added only if the configured header is non-empty. A "mail.header" entry
			// in the language file replaces the configured text but cannot add a header when the
			// configured one is missing.
			if (mailNotificationConfig.getHeader() != null && mailNotificationConfig.getHeader().length() > 0) {
				String header = formatMessage( mailNotificationConfig.getHeader(), myObjects );
				if ( aLanguageFile != null && aLanguageFile.getValue("mail.header") != null ) {
				    header = formatMessage( aLanguageFile.getValue("mail.header"), myObjects );
				}
				// The header goes in front of the text the mechanisms have already added.
				mMailNotify.addFirst(header);
			}
			
			// The footer is always set when there is mail text. A null configured footer gives an
			// empty string, unless the language file supplies "mail.footer".
			String footer = formatMessage( mailNotificationConfig.getFooter(), myObjects );
			
			if ( aLanguageFile != null && aLanguageFile.getValue("mail.footer") != null ) {
			    footer = formatMessage( aLanguageFile.getValue("mail.footer"), myObjects );
			}

			mMailNotify.setFooter(footer);
		}
		else 
			mMailNotify = null;
		
		if (mSMSNotify.size() > 0) {
			// This follows the same rules as the mail header, using the "sms.header" and
			// "sms.footer" language file keys.
			if (smsNotificationConfig.getHeader() != null && smsNotificationConfig.getHeader().length() > 0) {
				String header = formatMessage( smsNotificationConfig.getHeader(), myObjects );

				if ( aLanguageFile != null && aLanguageFile.getValue("sms.header") != null ) {
				    header = formatMessage(aLanguageFile.getValue("sms.header"), myObjects);
				}

				mSMSNotify.addFirst(header);
			}

			String footer = formatMessage( smsNotificationConfig.getFooter(), myObjects );

			if ( aLanguageFile != null && aLanguageFile.getValue("sms.footer") != null ) {
			    footer = formatMessage( aLanguageFile.getValue("sms.footer"), myObjects );
			}

			mSMSNotify.setFooter(footer);
		}
		else 
			mSMSNotify = null;
	}
	
	/**
	 * Never throws. A null pattern, or one MessageFormat rejects (such as an unmatched brace),
	 * gives an empty string, so one bad template cannot stop the notification.
	 */
	private String formatMessage(String aMessage, Object[] someArgs) {
		if (aMessage == null) {
			return "";
		}
		try {
			aMessage = MessageFormat.format(aMessage, someArgs);
		} catch (Exception ex) {
			aMessage = "";
		}
		
		return aMessage;
	}
	
	
	/**
	 * Returns the names of the fields for the given type id.
	 *
	 * @param aTypeId
	 *                 the type id
	 */
	public String[] getFieldNames(int aTypeId) {
		String[] myArray;

		// Only type id 1 has fields, the challenge question and response. Any other id gives an
		// empty array, never null.
		switch (aTypeId) {

			case 1 :
				myArray = new String[] {"mUserChallengeQuestion", "mUserChallengeResponse"};
				break;

			default :
				myArray = new String[0];
				break;
		} // switch

		return myArray;
	}
	
	@Override
	public void clear () {
		// The OATH and RADIUS settings are not considered here; only these five mechanisms, each
		// when enabled, make the settings countable.
		final boolean hasAuthenticationService = 
			(getChallengeAuthenticationSettings()  != null && getChallengeAuthenticationSettings().isEnabled() ||
			 getMobileTextAuthenticationSettings() != null && getMobileTextAuthenticationSettings().isEnabled()  ||
			 getPasswordAuthenticationSettings()   != null && getPasswordAuthenticationSettings().isEnabled() ||
			 getSynchronizedAuthenticationSettings()   != null && getSynchronizedAuthenticationSettings().isEnabled() ||
			 getWebAuthenticationSettings() != null && getWebAuthenticationSettings().isEnabled()  );
		
		// This is set before the user check, so it is updated even when no user is attached.
		mIsCountable = hasAuthenticationService;
		
		// Copy mobileNumber from AS to User if the User has none
		final User user = (User)getUser();
		if (user == null) {
			return;
		}
		// An existing value on the User is never overwritten; only a missing (null) one is filled
		// from these settings.
		if (user.getMobileNumber() == null) {
			user.setMobileNumber(getMobileNumber());
		}

		// Copy emailaddress from AS to User if the User has none
		if (user.getEmailAddress() == null) {
			try {
				user.setEmailAddress(getEmailAddress());
			} catch (UserException ex) {
				// A failing email address is logged and skipped, so clear still completes.
				logger.messageSink.log("Error when upgrading emailaddress. (E: {0})", (Object) ex);
			}
		}
	}
	
	public boolean isCountable() {
		return mIsCountable;
	}
	
	public void setCountable(boolean aCountable) {
		mIsCountable = aCountable;
	}

	public String getEmailAddress() {
		return mEmailAddress;
	}
	public String getMobileNumber() {
		return mMobileNumber;
	}
	
	public void clearEmailAddress() {
		mEmailAddress = null;
	}

	public void clearMobileNumber() {
		mMobileNumber = null;
	}
	
    public OATHAuthenticationSettings getOATHAuthenticationSettings()
    {
        return mOATHSettings;
    }

    public void setOATHAuthenticationSettings(OATHAuthenticationSettings aOATHSettings)
    {
        mOATHSettings = aOATHSettings;
    }
}
