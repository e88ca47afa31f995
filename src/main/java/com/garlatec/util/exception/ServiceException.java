package com.garlatec.util.exception;

/**
 * A service call failed.
 */
public class ServiceException extends BaseException {

	private static final long serialVersionUID = 1L;

	/**
	 * Checked, unlike the unchecked ServiceException in util.error.
	 */
	public ServiceException(final String message) {
		super(message);
	}
}
