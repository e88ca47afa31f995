package com.lanlenix.core.controller.sms;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.logging.LevelLogger;

/**
 * Shared logger of the SMS controller classes; messages are MessageFormat patterns.
 */
public final class Log {
	private static final CoreLogger core = new CoreLogger();

	/**
	 * All SMS classes log through this one sink; arguments fill {0}, {1} placeholders.
	 */
	public static final LevelLogger logger = core.messageSink;

	private Log() {
	}
}
