package com.garlatec.util.exception;

/**
 * A failed operation, described by a message key or text for the caller.
 */
public class OperationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Checked, and unrelated to the IOException of the same name in util.errors.
	 */
	public OperationException(final String message) {
		super(message);
	}

	public OperationException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
