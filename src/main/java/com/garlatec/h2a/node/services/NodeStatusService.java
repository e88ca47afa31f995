package com.garlatec.h2a.node.services;

import com.garlatec.h2a.node.status.NodeStatus;
import com.garlatec.h2a.server.ServerStarter;

/**
 * Answers remote status queries with the status of the node running in this process.
 */
public final class NodeStatusService implements NodeStatusRemote {

	public NodeStatus getStatus() {
		ServerStarter server = ServerStarter.getInstance();
		// OFFLINE also when no ServerStarter was constructed in this process.
		return server != null ? server.getStatusReporter().getStatus() : NodeStatus.OFFLINE;
	}
}
