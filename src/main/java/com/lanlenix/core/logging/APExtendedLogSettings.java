/*
 * Holds on/off switches for which fields of a request go into a log record, layered over the base
 * LogSettings. Each flag has a plain getter and setter with no checks, and the field initialisers
 * set the defaults. copyTo writes the base settings and then all seventeen flags of this class
 * into a target instance and returns it. clone uses copyTo, and the audit and HTTP subclasses call
 * it from their own clone before copying their extra flags.
 */
package com.lanlenix.core.logging;

public class APExtendedLogSettings extends LogSettings {
	/**
	 * Field initialisers are the only defaults here: nine of these flags start on and eight off,
	 * and a subclass constructor may change them afterwards, as the audit settings do.
	 */
	private boolean mLogClientUsername = true;
	private boolean mLogLastClientAuthenticationMethod = true;
	private boolean mLogClientIP = false;
	private boolean mLogProtocol = true;
	private boolean mLogDevice = false;
	private boolean mLogClientSession = false;
	private boolean mLogInternalClientSession = true;
	private boolean mLogMethod = true;
	private boolean mLogResourceDisplayName = false;
	private boolean mLogResourceHost = true;
	private boolean mLogPath = true;
	private boolean mLogHostHeader = false;
	private boolean mLogUserAgent = false;
	private boolean mLogCSQuery = false;
	private boolean mLogResponseCode = true;
	private boolean mLogTimeTaken = true;
	private boolean mLogReferrer = false;
	
	public boolean isLogClientUsername() {
		return mLogClientUsername;
	}
	public void setLogClientUsername(boolean logClientUsername) {
		this.mLogClientUsername = logClientUsername;
	}
	public boolean isLogLastClientAuthenticationMethod() {
		return mLogLastClientAuthenticationMethod;
	}
	public void setLogLastClientAuthenticationMethod(
			boolean logLastClientAuthenticationMethod) {
		this.mLogLastClientAuthenticationMethod = logLastClientAuthenticationMethod;
	}
	public boolean isLogClientIP() {
		return mLogClientIP;
	}
	public void setLogClientIP(boolean logClientIP) {
		this.mLogClientIP = logClientIP;
	}
	public boolean isLogProtocol() {
		return mLogProtocol;
	}
	public void setLogProtocol(boolean logProtocol) {
		this.mLogProtocol = logProtocol;
	}
	public boolean isLogDevice() {
		return mLogDevice;
	}
	public void setLogDevice(boolean logDevice) {
		this.mLogDevice = logDevice;
	}
	public boolean isLogClientSession() {
		return mLogClientSession;
	}
	public void setLogClientSession(boolean logClientSession) {
		this.mLogClientSession = logClientSession;
	}
	public boolean isLogInternalClientSession() {
		return mLogInternalClientSession;
	}
	public void setLogInternalClientSession(boolean logInternalClientSession) {
		this.mLogInternalClientSession = logInternalClientSession;
	}
	public boolean isLogMethod() {
		return mLogMethod;
	}
	public void setLogMethod(boolean logMethod) {
		this.mLogMethod = logMethod;
	}
	public boolean isLogResourceDisplayName() {
		return mLogResourceDisplayName;
	}
	public void setLogResourceDisplayName(boolean logResourceDisplayName) {
		this.mLogResourceDisplayName = logResourceDisplayName;
	}
	public boolean isLogResourceHost() {
		return mLogResourceHost;
	}
	public void setLogResourceHost(boolean logResourceHost) {
		this.mLogResourceHost = logResourceHost;
	}
	public boolean isLogPath() {
		return mLogPath;
	}
	public void setLogPath(boolean logPath) {
		this.mLogPath = logPath;
	}
	public boolean isLogHostHeader() {
		return mLogHostHeader;
	}
	public void setLogHostHeader(boolean logHostHeader) {
		this.mLogHostHeader = logHostHeader;
	}
	public boolean isLogUserAgent() {
		return mLogUserAgent;
	}
	public void setLogUserAgent(boolean logUserAgent) {
		this.mLogUserAgent = logUserAgent;
	}
	public boolean isLogCSQuery() {
		return mLogCSQuery;
	}
	public void setLogCSQuery(boolean logCSQuery) {
		this.mLogCSQuery = logCSQuery;
	}
	public boolean isLogResponseCode() {
		return mLogResponseCode;
	}
	public void setLogResponseCode(boolean logResponseCode) {
		this.mLogResponseCode = logResponseCode;
	}
	public boolean isLogTimeTaken() {
		return mLogTimeTaken;
	}
	public void setLogTimeTaken(boolean logTimeTaken) {
		this.mLogTimeTaken = logTimeTaken;
	}
	public boolean isLogReferrer() {
		return mLogReferrer;
	}
	public void setLogReferrer(boolean logReferrer) {
		this.mLogReferrer = logReferrer;
	}
	@Override
	public Object clone() {
		// The fresh instance already holds the defaults, so copyTo must overwrite every flag; the
		// result is this object's state, not a reset.
		APExtendedLogSettings as = new APExtendedLogSettings();
		return copyTo(as);
	}
	/**
	 * Fills the given target rather than creating one, so subclasses can pass their own type and
	 * then copy their extra fields; it returns that same target.
	 */
	protected LogSettings copyTo(
			APExtendedLogSettings settings) {
		
		// The base settings are copied first, then each flag of this class in turn. A flag added
		// to this class but not to this list keeps its initialiser value in every clone.
		super.copyTo(settings);
		settings.setLogClientUsername(this.isLogClientUsername());
		settings.setLogLastClientAuthenticationMethod(this.isLogLastClientAuthenticationMethod());					
		settings.setLogClientIP(this.isLogClientIP());					
		settings.setLogProtocol(this.isLogProtocol());					
		settings.setLogDevice(this.isLogDevice());					
		settings.setLogClientSession(this.isLogClientSession());					
		settings.setLogInternalClientSession(this.isLogInternalClientSession());					
		settings.setLogMethod(this.isLogMethod());					
		settings.setLogResourceDisplayName(this.isLogResourceDisplayName());					
		settings.setLogResourceHost(this.isLogResourceHost());					
		settings.setLogPath(this.isLogPath());					
		settings.setLogHostHeader(this.isLogHostHeader());					
		settings.setLogUserAgent(this.isLogUserAgent());					
		settings.setLogCSQuery(this.isLogCSQuery());					
		settings.setLogResponseCode(this.isLogResponseCode());					
		settings.setLogTimeTaken(this.isLogTimeTaken());					
		settings.setLogReferrer(this.isLogReferrer());
		// The target is returned typed as LogSettings, so a caller needing the extended type must
		// cast; clone hands it back as Object anyway.
		return settings;
	}
}
