package com.garlatec.util.exception;

/**
 * The storage could not be read or written.
 */
public class StorageErrorException extends BaseException {

	private static final long serialVersionUID = 1L;

	public StorageErrorException() {
		// The message is always "Storage error." and no cause is kept.
		super("Storage error.");
	}
}
