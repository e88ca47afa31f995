package com.garlatec.util.errors;

/**
 * A remote operation failed; the cause is kept.
 */
public class FailureException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The cause comes first, as in the other (cause, message) constructors.
	 */
	public FailureException(final Exception cause, final String message) {
		super(message, cause);
	}
}
