package com.garlatec.h2a.util;

/**
 * What the current process runs as: the server itself or one of its command-line tools.
 */
public enum RuntimeMode {
	AUTH_SERVER,
	TOOL;

	/**
	 * Volatile so that a mode set at startup is seen by every thread without locking.
	 */
	private static volatile RuntimeMode current;

	public static void setCurrent(RuntimeMode mode) {
		current = mode;
	}

	/**
	 * The mode set last, or null when none was set.
	 */
	public static RuntimeMode getCurrent() {
		return current;
	}
}
