/*
 * Holds heartbeat settings as a storage entity under the fixed name "InterNodeSettings". The
 * defaults are an interval of 10 and a limit of 12 missed heartbeats.
 */
package com.lanlenix.core.linkcontrol;

import com.lanlenix.core.storage.SuperStorageEntity;

public class InterNodeSettings extends SuperStorageEntity {

	public static final int[] EMPTY_INTS = {};

	/**
	 * Single-bit masks for bits 0, 1 and 2.
	 */
	public static final int[] BIT_MASKS = {1, 2, 4};
	private int mHeartbeatInterval = 10;

	private int mMissingHeartbeatLimit = 12;

	public int getHeartbeatInterval() {
		return mHeartbeatInterval;
	}

	public void setHeartbeatInterval(int heartbeatInterval) {
		mHeartbeatInterval = heartbeatInterval;
	}

	public int getMissingHeartbeatLimit() {
		return mMissingHeartbeatLimit;
	}

	public void setMissingHeartbeatLimit(int missingHeartbeatLimit) {
		mMissingHeartbeatLimit = missingHeartbeatLimit;
	}

	@Override
	public String getEntityName() {
		return "InterNodeSettings";
	}

}
