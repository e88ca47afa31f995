package com.garlatec.h2a.lifecycle;

/**
 * Told when the node's lifecycle starts (the node is resumed with its management server) and
 * when it stops.
 */
public interface LifecycleListener {

	/**
	 * A RuntimeException thrown here is logged by LifecycleManager, and the other listeners still
	 * run.
	 */
	void onStart();

	void onStop();
}
