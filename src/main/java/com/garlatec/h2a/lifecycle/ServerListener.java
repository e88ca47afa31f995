package com.garlatec.h2a.lifecycle;

/**
 * Told when the server's services start up and shut down.
 */
public interface ServerListener {

	/**
	 * LifecycleManager calls every onStartup before any onStart, and every onShutdown after all
	 * onStop calls.
	 */
	void onStartup();

	void onShutdown();
}
