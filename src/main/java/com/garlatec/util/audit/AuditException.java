package com.garlatec.util.audit;

/**
 * An audit record could not be written.
 */
public class AuditException extends Exception {

	private static final long serialVersionUID = 1L;

	public AuditException(final String message) {
		super(message);
	}

	public AuditException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
