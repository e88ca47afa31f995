package com.garlatec.authserver.logging;

import com.garlatec.util.log.LoggerFactory;

import org.apache.log4j.Logger;

/**
 * The general logger of the authentication server, for code that has no area logger of its own.
 */
public final class ServerLogger {

	private static final Logger logger = LoggerFactory.getLogger("com.garlatec.authserver.server");

	private ServerLogger() {
	}

	public static void warn(final String message, final Throwable cause) {
		// Logs under com.garlatec.authserver.server, so its level follows that logger's
		// configuration.
		logger.warn(message, cause);
	}
}
