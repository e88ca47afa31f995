package com.lanlenix.core.logging;

import java.util.logging.ErrorManager;

/**
 * Keeps only the most recent exception; the message and code are dropped.
 */
class ErrorCapture extends ErrorManager {
	/**
	 * Last exception reported to this error manager.
	 */
	Exception lastException;

	private ErrorCapture() {}

	@Override
	public void error(String msg,Exception ex,int code) {
		// Each call replaces the one before, and a null exception clears it.
		lastException = ex;
	}
}
