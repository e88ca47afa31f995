package com.garlatec.util.base;

import com.garlatec.util.exceptions.ApplicationException;

/**
 * A failure of a base service (configuration, locks, directories) seen by tasks.
 */
public class BaseException extends ApplicationException {

	private static final long serialVersionUID = 1L;

	/**
	 * Not the same class as com.garlatec.util.exception.BaseException; this one is an
	 * ApplicationException.
	 */
	public BaseException(final String message) {
		super(message);
	}

	public BaseException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
