package com.garlatec.h2a.node.status;

/**
 * States a node reports to the management server, in the order a run goes through them.
 */
public enum NodeStatus {
	/**
	 * STARTING is the value a new StatusReporter begins with.
	 */
	STARTING,
	ONLINE,
	STOPPING,
	OFFLINE
}
