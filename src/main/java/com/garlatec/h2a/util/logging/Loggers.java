package com.garlatec.h2a.util.logging;

import com.garlatec.util.log.LoggerFactory;

import org.apache.log4j.Logger;

/**
 * Shared loggers of the server framework.
 */
public final class Loggers {

	private Loggers() {
	}

	public static final Logger backupLogger = LoggerFactory.getLogger("com.garlatec.h2a.backup");

	/**
	 * Its name sits below the backup logger's, so log4j settings for backups also reach the tool.
	 */
	public static final Logger backupToolLogger = LoggerFactory.getLogger("com.garlatec.h2a.backup.tool");
}
