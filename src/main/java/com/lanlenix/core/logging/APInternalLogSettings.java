/*
 * Carries the client IP address for internal logging as a storage-resettable object, and its clone
 * copies the address reference into a fresh instance.
 */
package com.lanlenix.core.logging;

import com.lanlenix.core.storage.StorageResettable;

public class APInternalLogSettings implements StorageResettable {
	private String mClientIPAddress = null;

	/**
	 * @return the mClientIPAddress
	 */
	public String getClientIPAddress() {
		return mClientIPAddress;
	}

	/**
	 * @param clientIPAddress the mClientIPAddress to set
	 */
	public void setClientIPAddress(String clientIPAddress) {
		this.mClientIPAddress = clientIPAddress;
	}


	@Override
	public Object clone() {
		APInternalLogSettings cp = new APInternalLogSettings();
		cp.setClientIPAddress(getClientIPAddress());
		return cp;
	}

	/**
	 * Nothing is cleared, so the stored address survives a reset.
	 */
	@Override
	public void clear() {
		// do nothing
		
	}
	

}
