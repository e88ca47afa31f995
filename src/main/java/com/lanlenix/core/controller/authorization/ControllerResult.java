package com.lanlenix.core.controller.authorization;

/**
 * The outcome of an authorization; the SSO callers write its name to the log.
 */
public enum ControllerResult {
	/**
	 * The names reach the log, so renaming a constant changes the logged output.
	 */
	SUCCESS,
	INVALID_SSO_TICKET,
	INVALID_PASSWORD,
	NO_SESSION,
	NO_USERNAME_IN_SESSION,
	NO_TICKET_IN_SESSION,
	NO_USERNAME_IN_TICKET,
	TICKET_MISMATCH
}
