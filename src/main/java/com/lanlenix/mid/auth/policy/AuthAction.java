package com.lanlenix.mid.auth.policy;

/**
 * <b>AuthAction</b>
 * 
 * <p>
 * What the AuthServer should do next.
 * </p>
 * 
 */
public enum AuthAction {

	/**
	 * The AuthServer should check whether the provided OTP token matches the
	 * resync window, and react accordingly
	 */
	CHECK_RESYNC,

	/**
	 * The AuthServer should check for password expiry, then prompt for an OTP
	 */
	CHECK_PASSWORD_EXPIRY_THEN_PROMPT_FOR_OTP,
	
	/**
	 * The AuthServer should check whether the provided OTP code resyncs the
	 * token, then prompt for another OTP
	 */
	RESYNC,
	/**
	 * The AuthServer should verify the password and otp, resync the token and
	 * verify the password expiry
	 */
	CHECK_RESYNC_AND_PASSWORD_EXPIRY,

	/**
	 * Authentication failed
	 */
	REJECT,

	/**
	 * Authentication may continue
	 */
	ACCEPT,

	/**
	 * The AuthServer should prompt the end-user for an OTP
	 */
	PROMPT_FOR_OTP,

	/**
	 * The AuthServer should report the successful password change, then
	 * prompt for an OTP.
	 */
	PASSWORD_CHANGE_SUCCESS_THEN_PROMPT_FOR_OTP;
}
