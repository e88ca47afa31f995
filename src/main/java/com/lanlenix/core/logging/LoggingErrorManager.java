/*
 * Reports java.util.logging handler failures to a separate error logger at FATAL, after setting
 * status flag 1.
 */
package com.lanlenix.core.logging;

import com.lanlenix.core.launcher.StatusFlags;

import java.util.logging.ErrorManager;
import java.util.logging.Logger;

public class LoggingErrorManager extends ErrorManager {

	private static final String loggerPackage = "com.lanlenix.core.logging";

	private Logger errorLogger = Logger.getLogger(loggerPackage + ".error");

	@Override
	public void error(String msg, Exception ex, int errorCode) {
		StatusFlags.getInstance().setFlag(1);
		// The text is "<code>: <msg>", e.g. "2: flush failed" for code 2.
		errorLogger.log(CustomLevel.FATAL, errorCode + ": " + msg, ex);
	}
}
