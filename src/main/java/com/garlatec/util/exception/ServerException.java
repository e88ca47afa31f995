package com.garlatec.util.exception;

/**
 * The server could not be set up, started or connected.
 */
public class ServerException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Not an OperationException, so catch blocks for those do not receive it.
	 */
	public ServerException(final String message) {
		super(message);
	}

	public ServerException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
