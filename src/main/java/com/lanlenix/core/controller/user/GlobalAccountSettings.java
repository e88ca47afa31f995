package com.lanlenix.core.controller.user;

import com.lanlenix.core.storage.SuperStorageEntity;

/**
 * Represents the global account settings.
 */
public class GlobalAccountSettings extends SuperStorageEntity {

	/** A list containing all customizable security levels. */
	public final static int[] SECURITY_LEVELS = { 1, 2, 4 };

	/** An empty integer array. */
	public final static int[] EMPTY_INT_ARRAY = {};
	public final static int[] STORAGE_KEY = SECURITY_LEVELS;
	public final static int[] STORAGE_OPTIONS = EMPTY_INT_ARRAY;
	
	/** Whether accounts are automatically repaired. */
	private boolean mAutoRepairAccount = true;
	
	/** The default number of maximum login retries. */
	private int mDefaultMaxLoginRetries = 10;
	
	/** The default value in days for expiration (0=never expires). */
	private int mDefaultExpiresWithin = 0;
	
	/**
	 * Constructs a new instance of this class.
	 */
	public GlobalAccountSettings() {
		// The defaults are: automatic repair on, 10 maximum login retries, and an expiry of 0,
		// meaning accounts never expire.
		super();
	}

	/**
	 * Returns a user-friendly string describing this object. This 
	 * method always returns &quot;Global account settings&quot;.
	 * 
	 * @return a user-friendly string describing this object
	 */
	@Override
	public String getValue2() {
		// Fixed text that does not depend on any field value.
		return "Global account settings";
	}

	/**
	 * Returns whether accounts are automatically repaired.
	 * 
	 * @return whether accounts are automatically repaired
	 */
	public boolean isAutoRepairAccount() {
		return mAutoRepairAccount;
	}

	/**
	 * Sets whether accounts are automatically repaired.
	 * 
	 * @param autoRepairAccount <code>true</code> if accounts are automatically 
	 * repaired, <code>false</code> otherwise
	 */
	public void setAutoRepairAccount(boolean autoRepairAccount) {
		mAutoRepairAccount = autoRepairAccount;
	}

	/**
	 * Returns the default number of maximum login retries.
	 * 
	 * @return the default number of maximum login retries
	 */
	public int getDefaultMaxLoginRetries() {
		return mDefaultMaxLoginRetries;
	}

	/**
	 * Sets the default number of maximum login retries.
	 * 
	 * @param maxLoginRetries the default number of maximum login retries
	 */
	public void setDefaultMaxLoginRetries(int maxLoginRetries) {
		mDefaultMaxLoginRetries = maxLoginRetries;
	}

	/**
	 * Returns the default value in days for expiration. A value of zero 
	 * means that accounts never expires by default. 
	 * 
	 * @return the default value in days for expiration
	 */
	public int getDefaultExpiresWithin() {
		// Zero means accounts never expire by default.
		return mDefaultExpiresWithin;
	}

	/**
	 * Sets the default value in days for expiration. A value of zero 
	 * means that accounts never expires by default. 
	 * 
	 * @param defaultExpiresWithin the default value in days for expiration
	 */
	public void setDefaultExpiresWithin(int defaultExpiresWithin) {
		mDefaultExpiresWithin = defaultExpiresWithin;
	}
	
}
