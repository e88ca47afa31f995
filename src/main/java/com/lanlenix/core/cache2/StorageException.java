/*
 * Checked exception with a message; PageCache.putValue flips its static swapFlag in debug mode.
 */
package com.lanlenix.core.cache2;

public class StorageException extends Exception {

	public static boolean swapFlag;

	public StorageException(String message) {
		super(message);
	}
}
