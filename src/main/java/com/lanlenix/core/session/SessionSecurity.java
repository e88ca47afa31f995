/*
 * Storage entity holding one boolean setting for persistent cookies, false by default, and
 * reporting its entity name to the storage base.
 */
package com.lanlenix.core.session;

import com.lanlenix.core.storage.SuperStorageEntity;

public class SessionSecurity extends SuperStorageEntity {
	private boolean mEnableAndCleanPersistentCookies;
	
	public boolean getEnableAndCleanPersistentCookies() {
		return mEnableAndCleanPersistentCookies;
	}

	public void setEnableAndCleanPersistentCookies(boolean enable) {
		mEnableAndCleanPersistentCookies = enable;
	}

	@Override
	public String getEntityName() {
		return "SessionSecurity";
	}
}
