package com.lanlenix.core.common;

/**
 * Settings shared by the core packages.
 */
public final class CoreSettings {

	/**
	 * The application's data directory, relative to the working directory of the server. The
	 * local settings file (LocalConfiguration.xml), the published configuration and collected logs
	 * are kept below it.
	 */
	public static final String APP_ID = "data";

	/**
	 * Not instantiable; the class only holds constants.
	 */
	private CoreSettings() {
	}
}
