package com.garlatec.h2a.mgtserver;

/**
 * Settings of the user directory the authentication server serves: listener port, LDAP and
 * LDAPS switches, bind credentials and the attribute names it maps users with.
 */
public class DirectoryServerSettings {

	/**
	 * Until set, the port is 0, both switches are false, and every name and credential is null.
	 */
	private int port;
	private boolean ldapEnabled;
	private boolean ldapsEnabled;
	private String bindUserid;
	private String bindPassword;
	private String groupMemberAttributeName;
	private String displayNameAttributeName;
	private String emailAttributeName;
	private String mobileAttributeName;
	private String frameIpAttributeName;
	private String passwordAttributeNameForPasswordMethod;
	private String passwordAttributeNameForMobileTextMethod;
	private String pINAttributeNameForMobileIdSynchronizedMethod;
	private String pINAttributeNameForMobileIdChallengeMethod;
	private String userIdAttributeName;

	public int getPort() {
		return port;
	}

	/**
	 * Any int is stored; no range is checked.
	 */
	public void setPort(final int value) {
		port = value;
	}

	public boolean isLDAPEnabled() {
		return ldapEnabled;
	}

	/**
	 * LDAP and LDAPS are separate switches with no coupling; both may be on, or both off.
	 */
	public void setLDAPEnabled(final boolean value) {
		ldapEnabled = value;
	}

	public boolean isLDAPSEnabled() {
		return ldapsEnabled;
	}

	public void setLDAPSEnabled(final boolean value) {
		ldapsEnabled = value;
	}

	public String getBindUserid() {
		return bindUserid;
	}

	public void setBindUserid(final String value) {
		bindUserid = value;
	}

	public String getBindPassword() {
		return bindPassword;
	}

	public void setBindPassword(final String value) {
		bindPassword = value;
	}

	public String getGroupMemberAttributeName() {
		return groupMemberAttributeName;
	}

	public void setGroupMemberAttributeName(final String value) {
		groupMemberAttributeName = value;
	}

	public String getDisplayNameAttributeName() {
		return displayNameAttributeName;
	}

	public void setDisplayNameAttributeName(final String value) {
		displayNameAttributeName = value;
	}

	public String getEmailAttributeName() {
		return emailAttributeName;
	}

	public void setEmailAttributeName(final String value) {
		emailAttributeName = value;
	}

	public String getMobileAttributeName() {
		return mobileAttributeName;
	}

	public void setMobileAttributeName(final String value) {
		mobileAttributeName = value;
	}

	public String getFrameIpAttributeName() {
		return frameIpAttributeName;
	}

	public void setFrameIpAttributeName(final String value) {
		frameIpAttributeName = value;
	}

	public String getPasswordAttributeNameForPasswordMethod() {
		return passwordAttributeNameForPasswordMethod;
	}

	public void setPasswordAttributeNameForPasswordMethod(final String value) {
		passwordAttributeNameForPasswordMethod = value;
	}

	public String getPasswordAttributeNameForMobileTextMethod() {
		return passwordAttributeNameForMobileTextMethod;
	}

	public void setPasswordAttributeNameForMobileTextMethod(final String value) {
		passwordAttributeNameForMobileTextMethod = value;
	}

	public String getPINAttributeNameForMobileIdSynchronizedMethod() {
		return pINAttributeNameForMobileIdSynchronizedMethod;
	}

	public void setPINAttributeNameForMobileIdSynchronizedMethod(final String value) {
		pINAttributeNameForMobileIdSynchronizedMethod = value;
	}

	public String getPINAttributeNameForMobileIdChallengeMethod() {
		return pINAttributeNameForMobileIdChallengeMethod;
	}

	public void setPINAttributeNameForMobileIdChallengeMethod(final String value) {
		pINAttributeNameForMobileIdChallengeMethod = value;
	}

	public String getUserIdAttributeName() {
		return userIdAttributeName;
	}

	public void setUserIdAttributeName(final String value) {
		userIdAttributeName = value;
	}
}
