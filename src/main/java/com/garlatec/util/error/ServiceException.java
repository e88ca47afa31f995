package com.garlatec.util.error;

/**
 * A background service failed; unchecked, so periodic tasks pass it to their runner.
 */
public class ServiceException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, unlike com.garlatec.util.exception.ServiceException of the same name.
	 */
	public ServiceException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
