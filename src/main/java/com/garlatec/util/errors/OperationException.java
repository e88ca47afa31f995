package com.garlatec.util.errors;

import java.io.IOException;

/**
 * A failed tool or client operation. It is an IOException, so the tools' catch blocks for
 * IOException pass it on unchanged.
 */
public class OperationException extends IOException {

	private static final long serialVersionUID = 1L;

	public OperationException(final String message) {
		super(message);
	}

	/**
	 * Arguments are (cause, message), the reverse of IOException's own constructor.
	 */
	public OperationException(final Exception cause, final String message) {
		super(message, cause);
	}
}
