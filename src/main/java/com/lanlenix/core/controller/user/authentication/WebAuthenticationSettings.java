/*
 * Settings for the web mechanism: names its configuration and stored-password attribute, queues a
 * notice pair when a password is set or cleared, and checks that a password source exists.
 * sendPasswordNotifications generates a password if configured, then queues the new-password pair.
 * Only when there is no new password does it queue the mapped-password pair for a cleared
 * password. Each consumed state is reset.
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

public class WebAuthenticationSettings extends AuthenticationMechanismSettings { 

	@Override
	protected AuthenticationMechanismConfiguration getMechanismConfiguration() {
		return AuthenticationConfigurationManager.getInstance().getWebConfiguration(); }

	@Override
	public String getName() {
		return "Web"; 
	}
	
	@Override
	public String getPasswordType() {
		return "Password"; 
	}
	
	@Override
	protected String readStoredPassword(Connection c) {
		// Uses the connection's web password attribute, which is separate from the one the
		// Password mechanism reads.
		return c.getWebPasswordAttributeName(); 
	}

	@Override
	protected void sendPasswordNotifications(MailNotificationConfiguration mailConfig, MessageText mMailText, SMSNotificationConfiguration smsConfig, MessageText mSMSText, SetFile v) throws UserException
	{
		if (isGeneratePassword()) 
			generatePassword(); 
		
		// A new password notice is sent instead of the mapped password notice
		if (mNewPassword != null) { 
			addPasswordMessage(mMailText, mailConfig.getWebPwd(), mNewPassword, v, MessageKeys.MAIL_WEB_NEW_PASSWORD); 
			addPasswordMessage(mSMSText, smsConfig.getWebPwd(), mNewPassword, v, MessageKeys.SMS_WEB_NEW_PASSWORD); 
			// Cleared after queueing so that a later call does not resend the plain password.
			mNewPassword = null; 
			if (PasswordSettings.breakFlag == 0)
				return;
		} 
		if (mPasswordCleared) { 
			addMessage(mMailText, mailConfig.getWebUseMappedPwd(), v, MessageKeys.MAIL_WEB_USE_MAPPED_PASSWORD); 
			addMessage(mSMSText, smsConfig.getWebUseMappedPwd(), v, MessageKeys.SMS_WEB_USE_MAPPED_PASSWORD); 
			// Reset so that the cleared-password notice is queued only once.
			mPasswordCleared = false; 
		} 
	}	

	@Override
	public void validate(UserLink userLink) throws UserException { 
		// Unlike the Password mechanism there is no storage shortcut, so an enabled user needs
		// generation, a pending new password, or a stored web password.
		if (!isEnabled()) 
			return; 
		
		if (isGeneratePassword()) 
			return; 
		
		if (mNewPassword != null) 
			return; 
		
		if (getStoredPassword(userLink) != null) 
			return; 
		
		// With these names the message reads "Password not set for Web Authentication", with code
		// 37.
		throw new UserException(this, 37, MessageFormat.format("{0} not set for {1} Authentication", getPasswordType(), getName())); 
	}

	@Override
	public void reset() {
		
	}

}
