package com.garlatec.h2a.storage.access;

/**
 * How a stored file is opened.
 */
public enum AccessMode {
	/**
	 * The only mode declared; FileEntry.open() receives it.
	 */
	READ
}
