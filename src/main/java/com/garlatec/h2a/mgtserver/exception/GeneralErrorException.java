package com.garlatec.h2a.mgtserver.exception;

import com.garlatec.util.exception.BaseException;

/**
 * A general error, carrying the error key of the failed operation.
 */
public class GeneralErrorException extends BaseException {

	private static final long serialVersionUID = 1L;

	/**
	 * The message goes to BaseException as given.
	 */
	public GeneralErrorException(final String message) {
		super(message);
	}
}
