/*
 * Holds audit-log field switches: two audit flags plus the inherited extended set, whose defaults
 * the constructor narrows. Its clone copies every flag into a fresh instance.
 */
package com.lanlenix.core.logging;

public class APAuditLogSettings extends APExtendedLogSettings {
	private boolean mLogEventText = true;
	private boolean mLogEventCode = true;
	
	public APAuditLogSettings() {
		setLogLastClientAuthenticationMethod(false);
		setLogMethod(false);
		setLogProtocol(false);
		setLogResponseCode(false);
		setLogTimeTaken(false);
	}

	/**
	 * @return the mLogEventText
	 */
	public boolean isLogEventText() {
		return mLogEventText;
	}

	/**
	 * @param logEventText the mLogEventText to set
	 */
	public void setLogEventText(boolean logEventText) {
		this.mLogEventText = logEventText;
	}

	/**
	 * @return the mLogEventCode
	 */
	public boolean isLogEventCode() {
		return mLogEventCode;
	}

	/**
	 * @param logEventCode the mLogEventCode to set
	 */
	public void setLogEventCode(boolean logEventCode) {
		this.mLogEventCode = logEventCode;
	}
	
	public Object clone() {
		// The new instance's constructor defaults are overwritten by copyTo, so the clone carries
		// this object's values rather than the audit defaults.
		APAuditLogSettings as = new APAuditLogSettings();
		super.copyTo(as);
		as.setLogEventText(this.isLogEventText());
		as.setLogEventCode(this.isLogEventCode());
		return as;
	}
}
