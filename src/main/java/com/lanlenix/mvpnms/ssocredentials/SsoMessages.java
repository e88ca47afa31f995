/*
 * Collects the fixed message strings of the SSO credential package as constants. They cover
 * illegal credential updates and failed decryption, and lookup failures for users, credentials,
 * domains and resources. They also cover the case where all values are static or reference-by, a
 * missing persistent SSO licence, and a missing session, user id or user. UNKNOWN_CREDENTIAL ends
 * with ": " so that a credential name can be appended to it.
 */
package com.lanlenix.mvpnms.ssocredentials;

class SsoMessages {

	public static final String ILLEGAL_CREDENTIAL_UPDATE = "Illegal credential update.";
	public static final String DECRYPTION_FAILED = "Illegal credentials. Failed decryption.";

	public static final String NO_REFERENCED_BY_VALUE = "User did not have \"refererence-by\" SSO value";
	public static final String UNKNOWN_CREDENTIAL = "Unknown SSO credential: ";
	public static final String CREDENTIAL_COUNT_MISMATCH = "Received user SSO credentials amount did not correspond to the SSO Domain Attributes";
	public static final String NO_CREDENTIALS = "User had no SSO credentials.";
	public static final String NO_SESSION_CREDENTIALS = "User had no SSO credentials in session. Cache on session only.";
	public static final String STORED_IN_SESSION = "Stored in session.";
	public static final String UNKNOWN_DOMAIN = "Unknown SSO domain";
	public static final String UNKNOWN_DOMAIN_FOR_RESOURCE = "Unknown SSO domain for resource";
	public static final String RESOURCE_NOT_IN_DOMAIN = "Resource not member of any SSO domain";
	public static final String RESOURCE_NOT_FOUND = "Resource not found";
	public static final String USER_NOT_AUTHENTICATED = "User not authenticated";

	public static final String ALL_VALUES_STATIC = "All values are static/ref-by.";

	public static final String NO_PERSISTENT_SSO_LICENSE = "No persistent SSO in license.";

	public static final String MISSING_USER_ID = "Missing user id in session";
	public static final String NO_SESSION = "No session";
	public static final String USER_MISSING = "User missing";

}
