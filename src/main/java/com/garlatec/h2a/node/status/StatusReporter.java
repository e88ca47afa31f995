package com.garlatec.h2a.node.status;

import com.garlatec.h2a.mgtserver.connection.MgtEventQueue;

import org.apache.log4j.Logger;

/**
 * The node's current status; each change is logged and reported to the management server.
 */
public final class StatusReporter {

	private static final Logger logger = Logger.getLogger("com.garlatec.h2a.node.status");

	private volatile NodeStatus status = NodeStatus.STARTING;

	public NodeStatus getStatus() {
		return status;
	}

	public void setStatus(NodeStatus status) {
		this.status = status;
		logger.info("Node status: " + status);
		// Posted even before the management session is resumed; MgtEventQueue keeps it until then,
		// in order.
		MgtEventQueue.getInstance().post("STATUS " + status);
	}
}
