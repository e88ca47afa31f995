package com.garlatec.util.log;

import org.apache.log4j.Logger;

/**
 * Hands out the log4j loggers of the product.
 */
public final class LoggerFactory {

	private LoggerFactory() {
	}

	public static Logger getLogger(final String name) {
		// log4j returns the same Logger for the same name.
		return Logger.getLogger(name);
	}
}
