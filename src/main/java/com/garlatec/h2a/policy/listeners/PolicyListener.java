package com.garlatec.h2a.policy.listeners;

import com.garlatec.h2a.lifecycle.LifecycleListener;

import org.apache.log4j.Logger;

/**
 * Follows whether the node applies the policy of its management server: only while the lifecycle
 * runs.
 */
public final class PolicyListener implements LifecycleListener {

	private static final Logger logger = Logger.getLogger("com.garlatec.h2a.policy");

	private static final PolicyListener instance = new PolicyListener();

	/**
	 * Starts false. Volatile, so isActive() on other threads sees the last onStart() or onStop()
	 * without locking.
	 */
	private volatile boolean active;

	private PolicyListener() {
	}

	public static PolicyListener getInstance() {
		return instance;
	}

	public boolean isActive() {
		return active;
	}

	public void onStart() {
		active = true;
		logger.info("Policy enforcement started.");
	}

	public void onStop() {
		active = false;
		logger.info("Policy enforcement stopped.");
	}
}
