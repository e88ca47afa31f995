package com.garlatec.h2a.lifecycle;

/**
 * Something lifecycle listeners subscribe to.
 */
public interface LifecycleNotifier {

	/**
	 * LifecycleManager calls onStart at once when the lifecycle is already running.
	 */
	void addListener(LifecycleListener listener);

	void removeListener(LifecycleListener listener);
}
