/*
 * Defines string constants naming profile fields; each value is the stored field key, for example
 * nameKey is "mName" and credentialsKey is "mCredentials".
 */
package com.lanlenix.core.storage;

/**
 * Field name keys.
 */
public class ProfileFieldNames {

	public final static String boundCertificateKey = "mBoundCertificate";
	public final static String visibleTypeKey = "mVisibleType";
	public final static String systemPathKey = "mSystemPath";
	public final static String ssoDomainKey = "mSSODomainKey";
	public final static String domainKey = "mDomainKey";
	public final static String credentialsKey = "mCredentials";
	public final static String authMechanismIdKey = "mAuthenticationMechID";
	public final static String nameKey = "mName";
	
}
