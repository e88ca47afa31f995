package com.garlatec.util.exception;

/**
 * The failure type handed back to remote callers; its message is the error key.
 */
public class BaseException extends OperationException {

	private static final long serialVersionUID = 1L;

	/**
	 * Extends com.garlatec.util.exception.OperationException, not the IOException of the same name
	 * in util.errors.
	 */
	public BaseException(final String message) {
		super(message);
	}
}
