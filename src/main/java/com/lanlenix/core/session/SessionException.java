/*
 * Checked exception carrying just a message, with no cause or extra fields.
 */
package com.lanlenix.core.session;

public class SessionException extends Exception {
	private static final long serialVersionUID = -2749605041451630153L;

	public SessionException(String message) {
		super(message);
	}
}
