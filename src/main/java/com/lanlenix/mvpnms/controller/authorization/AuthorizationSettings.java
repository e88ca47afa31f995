/*
 * A storage entity that holds a send-cache-specification flag, true by default, alongside shared
 * default and empty mechanism id lists.
 */
package com.lanlenix.mvpnms.controller.authorization;

import com.lanlenix.core.storage.SuperStorageEntity;

public class AuthorizationSettings extends SuperStorageEntity {

	/**
	 * The array references are final, but any caller can still change their contents.
	 */
	public final static int defaultMechanismIds[] = {1};
	public final static int noMechanismIds[] = {};
	public final static boolean defaultSendCacheSpecification = true;

	private boolean mSendCacheSpecification = defaultSendCacheSpecification;

	public AuthorizationSettings() {

	}

	public boolean getSendCacheSpecification() {
		return mSendCacheSpecification;
	}

	public void setSendCacheSpecification(boolean sendCacheSpecification) {
		this.mSendCacheSpecification = sendCacheSpecification;
	}

	@Override
	public String getEntityName() {
		// Returns the same constant name for every instance.
		return "AuthorizationSettings";
	}

}
