package com.garlatec.util.file;

import java.io.IOException;

/**
 * A creation lock is already held.
 */
public class CreationLockedException extends IOException {

	private static final long serialVersionUID = 1L;

	public CreationLockedException(final String lockPath) {
		// The message names the lock path as given.
		super("Creation locked: " + lockPath);
	}
}
