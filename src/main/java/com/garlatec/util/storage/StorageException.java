package com.garlatec.util.storage;

/**
 * A stored object could not be read or written.
 */
public class StorageException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * A checked exception, so callers must catch or declare it.
	 */
	public StorageException(final String message) {
		super(message);
	}

	public StorageException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
