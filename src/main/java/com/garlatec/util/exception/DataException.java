package com.garlatec.util.exception;

/**
 * Stored data is missing or cannot be converted.
 */
public class DataException extends BaseException {

	private static final long serialVersionUID = 1L;

	/**
	 * Checked; catch blocks for OperationException also receive it.
	 */
	public DataException(final String message) {
		super(message);
	}
}
