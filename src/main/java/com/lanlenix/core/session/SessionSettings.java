/*
 * Storage entity with two integer settings: a session timeout defaulting to 3 * 60, which is 180,
 * and a timeout check interval defaulting to 1. The setters store any value without checking it.
 */
package com.lanlenix.core.session;

import com.lanlenix.core.storage.SuperStorageEntity;

/**
 * Session settings.
 * 
 */
public class SessionSettings extends SuperStorageEntity {
	private int mSessionTimeout = 3 * 60;
	private int mTimeoutCheckInterval = 1;

	public SessionSettings() {
	}

	@Override
	public String getEntityName() {
		return "SessionSettings";
	}

	public int getSessionTimeout() {
		return mSessionTimeout;
	}

	public void setSessionTimeout(int aSessionTimeout) {
		mSessionTimeout = aSessionTimeout;
	}

	public int getTimeoutCheckInterval() {
		return mTimeoutCheckInterval;
	}

	public void setTimeoutCheckInterval(int aTimeoutCheckInterval) {
		mTimeoutCheckInterval = aTimeoutCheckInterval;

	}
}
