/*
 * Settings for the synchronized PIN mechanism, extending the challenge settings with a counter
 * kept below 100000000 that a new seed resets to 0. sendPasswordNotifications first generates a
 * PIN and a seed if configured. It then queues either a new-PIN or a mapped-PIN notice pair, and
 * separately a new-seed notice pair. Each consumed value is cleared so it is sent only once.
 */
package com.lanlenix.core.controller.user.authentication;

import com.lanlenix.core.controller.authentication.configuration.MailNotificationConfiguration;
import com.lanlenix.core.controller.authentication.configuration.SMSNotificationConfiguration;
import com.lanlenix.core.controller.user.UserException;
import com.lanlenix.core.storage.Connection;
import com.lanlenix.core.util.SetFile;

public class SynchronizedAuthenticationSettings extends ChallengeAuthenticationSettings { 

	private int mCounter = 0; 
	
	public void setCounter(int c) { 
		// Keeps at most eight decimal digits: incrementCounter on 99999999 wraps to 0. A negative
		// input stays negative, because Java's % keeps the sign of the dividend.
		mCounter = c % 100000000; 
	}

	@Override
	public String getName() { 
		return "Synchronized"; 
	}
	
	public int getCounter() { 
		return mCounter; 
	}
	
	@Override
	protected String readStoredPassword(Connection c) { 
		return c.getSynchronizedPinAttributeName(); 
	}
	
	public void incrementCounter() { 
		setCounter(getCounter() + 1); 
	}

	@Override
	public void setSeed(String mNewSeed) throws UserException 
	{
		// The parent stores the seed first; the counter is reset afterwards so that no old count
		// carries over to the new seed.
		super.setSeed(mNewSeed); 
		setCounter(0); 
	}

	@Override
	protected void sendPasswordNotifications(MailNotificationConfiguration mailConfig, MessageText mMailText, SMSNotificationConfiguration smsConfig, MessageText mSMSText, SetFile v) throws UserException 
	{
		if (isGeneratePassword()) 
			generatePassword(); 
		
		if (isGenerateSeed()) 
			generateSeed(); 
		
		// A new PIN notice is sent instead of the mapped PIN notice
		pinNotices: {
			if (mNewPassword != null) { 
				addPasswordMessage(mMailText, mailConfig.getSynchronizedPIN(), mNewPassword, v, MessageKeys.MAIL_SYNCHRONIZED_NEW_PIN); 
				addPasswordMessage(mSMSText, smsConfig.getSynchronizedPIN(), mNewPassword, v, MessageKeys.SMS_SYNCHRONIZED_NEW_PIN); 
				mNewPassword = null; 
				if (PasswordSettings.breakFlag == 0)
					break pinNotices;
			} 
			if (mPasswordCleared) { 
				addMessage(mMailText, mailConfig.getSynchronizedUseMappedPIN(), v, MessageKeys.MAIL_SYNCHRONIZED_USE_MAPPED_PIN); 
				addMessage(mSMSText, smsConfig.getSynchronizedUseMappedPIN(), v, MessageKeys.SMS_SYNCHRONIZED_USE_MAPPED_PIN); 
				mPasswordCleared = false; 
			} 
		}
		
		// Runs whatever the PIN branch did, so one call can queue both PIN and seed notices; the
		// seed is passed in both plain and encoded form.
		if (mNewSeed != null) { 
			addSeedMessage(mMailText, mailConfig.getSynchronizedSeed(), mNewSeed, mEncodedNewSeed, v, MessageKeys.MAIL_SYNCHRONIZED_NEW_SEED); 
			addSeedMessage(mSMSText, smsConfig.getSynchronizedSeed(), mNewSeed, mEncodedNewSeed, v, MessageKeys.SMS_SYNCHRONIZED_NEW_SEED); 
			mNewSeed = null; mEncodedNewSeed = null; 
		} 
	}

}
