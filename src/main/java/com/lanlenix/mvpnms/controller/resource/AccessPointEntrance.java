package com.lanlenix.mvpnms.controller.resource;

import com.lanlenix.core.storage.StorageResettable;

/**
 * The Class AccessPointEntrance holds the www root of an access point entrance.
 *
 */
public class AccessPointEntrance implements StorageResettable {

	private String mWwwRoot = null;

	/**
	 * @return the wwwRoot
	 */
	public String getWwwRoot() {
		return mWwwRoot;
	}


	/**
	 * @param wwwRoot the wwwRoot to set
	 */
	public void setWwwRoot(String wwwRoot) {
		mWwwRoot = wwwRoot;
	}


	/**
	 * There is nothing to reset here, so mWwwRoot keeps its value across clear.
	 */
	@Override
	public void clear() {
		
	}

}
