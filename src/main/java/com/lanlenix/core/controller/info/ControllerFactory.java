package com.lanlenix.core.controller.info;

import java.util.Date;

/**
 * Gives the information controllers of this server.
 */
public class ControllerFactory {
	private static ControllerFactory instance = null;

	private ControllerFactory() {
	}

	/**
	 * Built on first call. Synchronized so that concurrent first calls share one instance.
	 */
	public static synchronized ControllerFactory getInstance() {
		if (instance == null)
			instance = new ControllerFactory();
		return instance;
	}

	/**
	 * The current server time and the version in the manifest of the jar this class came from.
	 * depth must not be negative.
	 */
	public BaseServerInfo getServerInfo(int depth) throws ControllerException {
		// A negative depth is the only input that is refused.
		if (depth < 0)
			throw new ControllerException("Invalid depth " + depth);
		// Null when the manifest gives no implementation version. Clients then see "unknown".
		String version = ControllerFactory.class.getPackage().getImplementationVersion();
		return new BaseServerInfo(new Date(), version == null ? "unknown" : version);
	}
}
