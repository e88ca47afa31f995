package com.lanlenix.mid.auth.policy;

/**
 * <b>AuthState</b>
 * 
 * <p>
 * What the end-user has sent so far.
 * </p>
 * 
 */
public enum AuthState {

	/**
	 * A Password and an OTP were sent by the end-user (or a single password +
	 * OTP concatenation)
	 */
	PASSWORD_AND_OTP_SENT,

	/**
	 * A password alone was sent by the end-user, and the MID has prompted the
	 * end-user for an OTP
	 */
	PASSWORD_SENT,

	/**
	 * Only an OTP was sent by the end-user (following an OTP prompt from MID)
	 */
	OTP_SENT,

	/**
	 * The end-user asked to resync their token, and the MID prompted them for
	 * the OTP sequence numbers
	 */
	OTP_RESYNC_SENT,

	/**
	 * The state could not be determined
	 */
	UNKNOWN,

	/**
	 * The end-user changed their password
	 */
	PASSWORD_CHANGED;
}
