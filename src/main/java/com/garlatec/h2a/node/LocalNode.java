package com.garlatec.h2a.node;

import com.garlatec.h2a.mgtserver.StorableId;
import com.garlatec.h2a.server.ServerStarter;

/**
 * This node as the management configuration knows it. Its proxy configuration is stored under the
 * node's host name.
 */
public final class LocalNode {

	private static final LocalNode instance = new LocalNode();

	private LocalNode() {
	}

	public static LocalNode getInstance() {
		return instance;
	}

	/**
	 * @return the key of this node's proxy configuration, or null when no node runs in this process
	 */
	public StorableId getProxyKey() {
		ServerStarter starter = ServerStarter.getInstance();
		// A new key on each call, from the running node's host name; null until a ServerStarter
		// has been constructed.
		return starter != null ? new StorableId(starter.getHostName()) : null;
	}
}
