package com.lanlenix.core.logging;

import java.util.logging.LogManager;

/**
 * This version of the log manager will perform an "official" reset only when
 * the customized {@link #resetNow()} method is invoked.  All other calls
 * to reset are ignored.
 *
 */
public class NoOpResetLogManager extends LogManager {
	/**
	 * Left empty so that the shutdown reset of the logging framework leaves handlers open.
	 */
	@Override
	public void reset() throws SecurityException {
	}

	/**
	 * The only path to a real reset, which closes and removes all handlers.
	 */
	public void resetNow() throws SecurityException {
		super.reset();
	}
}
