package com.lanlenix.core.logging;

import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.core.storage.StorageException;

public class GlobalLoggingSettings extends SuperStorageEntity {
	/**
	 * getPassword returns this value, which is static and shared by every instance.
	 */
	private static String defaultVersion = "20";

	private String mLogsFolder = "logs";
	private boolean mUseGMT = false;
	private boolean mDebugEnabled = false;
	private int mLogCollectorRefreshIntervall = 5;
	private int mMaxSynchCollectorSize = 1000000;
	private int mMaxViewedCollectorSize = 10000000;
	private int mEventLogIntervalSeconds = 1800;
	
	/**
	 * This returns defaultVersion, not a stored password.
	 */
	@Override
	public String getPassword() {
		return defaultVersion;
	}

	/**
	 * Restores the same values the field initializers give: 1000000 for the synch collector and
	 * 10000000 for the viewed collector.
	 */
	public void resetCollectorSizes() {
		this.mMaxSynchCollectorSize = 1000000;
		this.mMaxViewedCollectorSize = 10000000;
	}

	/**
	 * Only the exact value 300 is changed back to 1800 seconds, which is 30 minutes. Any other
	 * custom interval is left as it is.
	 */
	public void resetEventLogInterval() {
		if (mEventLogIntervalSeconds == 300) {
			mEventLogIntervalSeconds = 1800;
		}
	}

	/**
	 * The stored revision is cleared before the superclass loads the entity.
	 */
	@Override
	public void save() throws StorageException {
		setPath(null);
		super.save();
	}

	@Override
	public String getEntityName() {
		return "GlobalLoggingSettings";
	}
	
	
	
	/**
	 * @return the mLogsFolder
	 */
	public String getLogsFolder() {
		return mLogsFolder;
	}

	/**
	 * @param logsFolder the mLogsFolder to set
	 */
	public void setLogsFolder(String logsFolder) {
		this.mLogsFolder = logsFolder;
	}
	
	/**
	 * @param useGMT the mUseGMT to set
	 */
	public void setUseGMT(boolean useGMT) {
		this.mUseGMT = useGMT;
	}

	/**
	 * @return the mUseGMT
	 */
	public boolean isUseGMT() {
		return mUseGMT;
	}
	
	/**
	 * @return the mDebugEnabled
	 */
	public boolean isDebugEnabled() {
		return mDebugEnabled;
	}

	/**
	 * @param debugEnabled the mDebugEnabled to set
	 */
	public void setDebugEnabled(boolean debugEnabled) {
		this.mDebugEnabled = debugEnabled;
	}	

	/**
	 * @return the mLogCollectorRefreshIntervall
	 */
	public int getLogCollectorRefreshIntervall() {
		return mLogCollectorRefreshIntervall;
	}

	/**
	 * @param logCollectorRefreshIntervall the mLogCollectorRefreshIntervall to
	 *            set
	 */
	public void setLogCollectorRefreshIntervall(int logCollectorRefreshIntervall) {
		this.mLogCollectorRefreshIntervall = logCollectorRefreshIntervall;
	}

	/**
	 * @return the mMaxSynchCollectorSize
	 */
	public int getMaxSynchCollectorSize() {
		return mMaxSynchCollectorSize;
	}

	/**
	 * @param maxSynchCollectorSize the mMaxSynchCollectorSize to set
	 */
	public void setMaxSynchCollectorSize(int maxSynchCollectorSize) {
		this.mMaxSynchCollectorSize = maxSynchCollectorSize;
	}

	/**
	 * @return the mMaxViewedCollectorSize
	 */
	public int getMaxViewedCollectorSize() {
		return mMaxViewedCollectorSize;
	}

	/**
	 * @param maxViewedCollectorSize the mMaxViewedCollectorSize to set
	 */
	public void setMaxViewedCollectorSize(int maxViewedCollectorSize) {
		this.mMaxViewedCollectorSize = maxViewedCollectorSize;
	}

	/**
	 * @return the mEventLogIntervalSeconds
	 */
	public int getEventLogIntervalSeconds() {
		return mEventLogIntervalSeconds;
	}

	/**
	 * @param eventLogIntervalSeconds the mEventLogIntervalSeconds to set
	 */
	public void setEventLogIntervalSeconds(int eventLogIntervalSeconds) {
		this.mEventLogIntervalSeconds = eventLogIntervalSeconds;
	}
	
}
