package com.garlatec.h2a.mgtserver.errors;

import java.io.IOException;

/**
 * A database or file upgrade step failed. It is an IOException, so the converters' catch blocks
 * for IOException rethrow it unchanged.
 */
public class UpgradeException extends IOException {

	private static final long serialVersionUID = 1L;

	public UpgradeException(final String message) {
		super(message);
	}

	public UpgradeException(final String message, final Throwable cause) {
		super(message, cause);
	}

	/**
	 * Same as the (message, cause) constructor, with the arguments in the other order.
	 */
	public UpgradeException(final Throwable cause, final String message) {
		super(message, cause);
	}
}
