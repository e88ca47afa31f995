package com.garlatec.h2a.storage;

import com.garlatec.h2a.mgtserver.StorableId;
import com.garlatec.h2a.util.NodeSettings;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Where the node's stored objects belong: the node's id is its host name (setting
 * NODE_HOST_NAME, else the local host name).
 */
public final class StorageContext {

	private static final StorageContext instance = new StorageContext();

	private StorageContext() {
	}

	public static StorageContext getInstance() {
		return instance;
	}

	/**
	 * Same lookup as ServerStarter.getHostName(), but it needs no ServerStarter; the name is
	 * resolved again on each call.
	 */
	public StorableId getServerId() {
		String host = NodeSettings.HOST_NAME.getValue(null);
		if (host == null) {
			try {
				host = InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException e) {
				host = "localhost";
			}
		}
		return new StorableId(host);
	}
}
