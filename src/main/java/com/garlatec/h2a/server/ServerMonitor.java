package com.garlatec.h2a.server;

import java.rmi.Remote;

/**
 * Remote service the management server monitors the node through. One per process; it is registered in the node's registries.
 */
public final class ServerMonitor implements Remote {

	/**
	 * Created when the class loads; getInstance() always returns this one object.
	 */
	private static final ServerMonitor instance = new ServerMonitor();

	private ServerMonitor() {
	}

	public static ServerMonitor getInstance() {
		return instance;
	}
}
