/*
 * Holds HTTP-log field switches: nine extra flags, mostly off by default, on top of the extended
 * set. Clone builds a new instance, lets the inherited copyTo fill the base and extended flags,
 * then copies its own nine flags. This class has no copyTo of its own, so its flags are copied
 * only by clone.
 */
package com.lanlenix.core.logging;

public class APHTTPLogSettings extends APExtendedLogSettings {

	private boolean mLogInternalProtocol = false;
	private boolean mLogInternalPath = false;
	private boolean mLogCSDataTransferred = false;
	private boolean mLogSCDataTransferred = false;
	private boolean mLogCookies = false;
	private boolean mLogSRQuery = false;
	private boolean mLogHTTPVersion = false;
	private boolean mLogBrowserCache = false;
	/**
	 * The cached-decision flag is the only one of the nine that starts on.
	 */
	private boolean mLogCachedDecision = true;
	
	public boolean isLogInternalProtocol() {
		return mLogInternalProtocol;
	}
	public void setLogInternalProtocol(boolean logInternalProtocol) {
		this.mLogInternalProtocol = logInternalProtocol;
	}
	public boolean isLogInternalPath() {
		return mLogInternalPath;
	}
	public void setLogInternalPath(boolean logInternalPath) {
		this.mLogInternalPath = logInternalPath;
	}
	public boolean isLogCSDataTransferred() {
		return mLogCSDataTransferred;
	}
	public void setLogCSDataTransferred(boolean logCSDataTransferred) {
		this.mLogCSDataTransferred = logCSDataTransferred;
	}
	public boolean isLogSCDataTransferred() {
		return mLogSCDataTransferred;
	}
	public void setLogSCDataTransferred(boolean logSCDataTransferred) {
		this.mLogSCDataTransferred = logSCDataTransferred;
	}
	public boolean isLogCookies() {
		return mLogCookies;
	}
	public void setLogCookies(boolean logCookies) {
		this.mLogCookies = logCookies;
	}
	public boolean isLogSRQuery() {
		return mLogSRQuery;
	}
	public void setLogSRQuery(boolean logSRQuery) {
		this.mLogSRQuery = logSRQuery;
	}
	public boolean isLogHTTPVersion() {
		return mLogHTTPVersion;
	}
	public void setLogHTTPVersion(boolean logHTTPVersion) {
		this.mLogHTTPVersion = logHTTPVersion;
	}
	public boolean isLogBrowserCache() {
		return mLogBrowserCache;
	}
	public void setLogBrowserCache(boolean logBrowserCache) {
		this.mLogBrowserCache = logBrowserCache;
	}
	public boolean isLogCachedDecision() {
		return mLogCachedDecision;
	}
	public void setLogCachedDecision(boolean logCachedDecision) {
		this.mLogCachedDecision = logCachedDecision;
	}
	
	public Object clone() {
		APHTTPLogSettings classClone = new APHTTPLogSettings();
		// Resolves to the inherited copyTo that takes the extended type, which writes all base and
		// extended flags into the clone before the HTTP-specific ones below.
		super.copyTo(classClone);
		// Each of the nine flags must be listed here; one left out keeps its initialiser default
		// in the copy.
		classClone.setLogInternalProtocol(this.isLogInternalProtocol());
		classClone.setLogInternalPath(this.isLogInternalPath());
		classClone.setLogCSDataTransferred(this.isLogCSDataTransferred());
		classClone.setLogSCDataTransferred(this.isLogSCDataTransferred());
		classClone.setLogCookies(this.isLogCookies());
		classClone.setLogSRQuery(this.isLogSRQuery());
		classClone.setLogHTTPVersion(this.isLogHTTPVersion());
		classClone.setLogBrowserCache(this.isLogBrowserCache());
		classClone.setLogCachedDecision(this.isLogCachedDecision());
		return classClone;
	}
}
