package com.garlatec.util.shutdown;

/**
 * Something ShutdownManager shuts down when the process ends.
 */
public interface ShutdownHandler {

	/**
	 * Runs on the hook thread or the thread calling ShutdownManager.shutdown.
	 */
	void shutdown();
}
