/*
 * Checked exception that carries only a message string.
 */
package com.lanlenix.core.session;

public class SessionAccessException extends Exception {
	private static final long serialVersionUID = 6925728096021624059L;

	public SessionAccessException(String message) {
		super(message);
	}
}
