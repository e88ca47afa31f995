/*
 * Password mechanism settings: tracks whether the user's password is to come from storage, queues
 * mail and SMS notices about password changes, and checks that some password source exists.
 * sendPasswordNotifications generates a password if configured, then tries in order the
 * directory-password switch, a new password and a cleared password. Each consumed state is reset
 * so its notice is queued once. validate passes when the mechanism is disabled or any password
 * source is present, and otherwise throws UserException with code 37.
 */
package com.lanlenix.core.controller.user.authentication;

import com.lanlenix.core.controller.authentication.configuration.AuthenticationConfigurationManager;
import com.lanlenix.core.controller.authentication.configuration.AuthenticationMechanismConfiguration;
import com.lanlenix.core.controller.authentication.configuration.MailNotificationConfiguration;
import com.lanlenix.core.controller.authentication.configuration.SMSNotificationConfiguration;
import com.lanlenix.core.controller.user.UserException;
import com.lanlenix.core.controller.user.UserLink;
import com.lanlenix.core.storage.Connection;
import com.lanlenix.core.util.SetFile;

import java.text.MessageFormat;

public class PasswordAuthenticationSettings extends AuthenticationMechanismSettings { 

	/**
	 * Transient, so it is left out of Java serialization; it is reset once the directory notice
	 * has been queued.
	 */
	protected transient boolean mUsePasswordFromStorageChanged = false;
	
	private boolean mUsePasswordFromStorage;

	public void setUsePasswordFromStorage(boolean usePasswordFromStorage) {
		// The flag compares the new value with the old one before overwriting it. A second call
		// with the same value therefore sets the flag back to false, even if the first change was
		// never notified.
		mUsePasswordFromStorageChanged = (usePasswordFromStorage != mUsePasswordFromStorage);
		mUsePasswordFromStorage = usePasswordFromStorage;
	}

	@Override
	public String getName() {
		return "Password";
	}

	@Override
	public String getPasswordType() {
		return "Password";
	}

	public boolean isUsePasswordFromStorage() {
		return mUsePasswordFromStorage;
	}

	@Override
	protected String readStoredPassword(Connection c) {
		// Supplies the name of the connection attribute that holds this mechanism's password.
		return c.getPasswordAttributeName();
	}
	
	@Override
	protected AuthenticationMechanismConfiguration getMechanismConfiguration() {
		return AuthenticationConfigurationManager.getInstance().getPasswordConfiguration();
	}

	@Override
	protected void sendPasswordNotifications(MailNotificationConfiguration mailConfig, MessageText mMailText, SMSNotificationConfiguration smsConfig, MessageText mSMSText, SetFile v) throws UserException { 
		int breakFlag = PasswordSettings.breakFlag;

		if (isGeneratePassword()) 
			generatePassword(); 
		
		// Only the first applicable notice is sent
		if (mUsePasswordFromStorageChanged) {
			// A switch to false queues nothing here and leaves the changed flag set, so control
			// falls through to the new-password and cleared checks.
			if (isUsePasswordFromStorage()) { 			
				addMessage(mMailText, mailConfig.getPasswordUseDirectoryPwd(), v, MessageKeys.MAIL_PASSWORD_USE_DIRECTORY_PASSWORD); 
				addMessage(mSMSText, smsConfig.getPasswordUseDirectoryPwd(), v, MessageKeys.SMS_PASSWORD_USE_DIRECTORY_PASSWORD); 			
				mUsePasswordFromStorageChanged = false;
				if (breakFlag == 0)
					return;
			}		
		}
		if (mNewPassword != null) { 
			addPasswordMessage(mMailText, mailConfig.getPasswordPwd(), mNewPassword, v, MessageKeys.MAIL_PASSWORD_NEW_PASSWORD); 
			addPasswordMessage(mSMSText, smsConfig.getPasswordPwd(), mNewPassword, v, MessageKeys.SMS_PASSWORD_NEW_PASSWORD); 
			// Cleared after queueing so the plain password goes into notices only once.
			mNewPassword = null; 
			if (breakFlag == 0)
				return;
		}
		if (mPasswordCleared) { 
			addMessage(mMailText, mailConfig.getPasswordUseMappedPwd(), v, MessageKeys.MAIL_PASSWORD_USE_MAPPED_PASSWORD); 
			addMessage(mSMSText, smsConfig.getPasswordUseMappedPwd(), v, MessageKeys.SMS_PASSWORD_USE_MAPPED_PASSWORD); 
			mPasswordCleared = false; 
		} 		
	}

	@Override
	public void validate(UserLink userLink) throws UserException { 
		// Each early return is one accepted source: a disabled mechanism, generation, a pending
		// new password, use of the storage password, or a stored password. Checks are ordered so
		// that the storage lookup runs last.
		if (!isEnabled()) 
			return; 
		
		if (isGeneratePassword()) 
			return; 
		
		if (mNewPassword != null) 
			return; 
		
		if (mUsePasswordFromStorage) {
			return;
		}
		
		if (getStoredPassword(userLink) != null) 
			return;
		
		// With these names the message reads "Password not set for Password Authentication".
		throw new UserException(this, 37, MessageFormat.format("{0} not set for {1} Authentication", getPasswordType(), getName())); 
	}

	@Override
	public void reset() {
		
	}
}
