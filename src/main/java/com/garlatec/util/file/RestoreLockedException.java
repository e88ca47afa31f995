package com.garlatec.util.file;

import java.io.IOException;

/**
 * A restore lock is held, so no other lock can be taken.
 */
public class RestoreLockedException extends IOException {

	private static final long serialVersionUID = 1L;

	public RestoreLockedException(final String lockPath) {
		// The message names the lock path as given.
		super("Restore locked: " + lockPath);
	}
}
