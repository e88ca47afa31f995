package com.garlatec.h2a.mgtserver;

import com.garlatec.util.net.NetAddress;

import java.io.Serializable;

/**
 * A server node as the management server describes it: its key and primary address.
 */
public class ServerNode implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int key;
	/**
	 * Only the primary address is kept. Nodes compare by identity, since equals is not overridden.
	 */
	private final NetAddress primaryIPAddress;

	public ServerNode(final int key, final NetAddress primaryIPAddress) {
		this.key = key;
		this.primaryIPAddress = primaryIPAddress;
	}

	public int getKey() {
		return key;
	}

	public NetAddress getPrimaryIPAddress() {
		return primaryIPAddress;
	}
}
