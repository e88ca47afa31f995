/*
 * Storage entity that keeps a list of strings as a manual signature history under a fixed display
 * name.
 */
package com.lanlenix.core.storageconfiguration;

import com.lanlenix.core.storage.SuperStorageEntity;

import java.util.Vector;

public class ManuallySigned extends SuperStorageEntity {
	
	/**
	 * final fixes only the array references; any caller can still change the elements.
	 */
	public final static int[]	DEFAULT_CODES	= new int[] { 5 };
	public final static int[]	NO_CODES		= new int[] {};

	private Vector<String> mSignedHistory = new Vector<String>();
	
	/* (non-Javadoc)
	 * @see com.lanlenix.core.storage.SuperStorageEntity#getDisplayName()
	 */
	@Override
	public String getDisplayName() {

		return "Manual Signature History";
		
	}

	/**
	 * @return the signedHistory
	 */
	public Vector<String> getSignedHistory() {
	
		return mSignedHistory;
		
	}

	/**
	 * @param signedHistory the signedHistory to set
	 */
	public void setSignedHistory(Vector<String> signedHistory) {
	
		// Stores the caller's Vector itself; null is accepted and then returned by
		// getSignedHistory.
		mSignedHistory = signedHistory;
		
	}

}
