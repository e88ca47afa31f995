package com.garlatec.h2a.server.cluster;

import java.rmi.Remote;

/**
 * Remote service cluster peers reach the node through. One per process; it is registered in the node's registries.
 */
public final class ClusterService implements Remote {

	private static final ClusterService instance = new ClusterService();

	private ClusterService() {
	}

	public static ClusterService getInstance() {
		return instance;
	}
}
