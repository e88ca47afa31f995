package com.garlatec.h2a.mgtserver;

import java.io.Serializable;

/**
 * The management configuration of a proxy node: which authentication server configuration it
 * uses.
 */
public class ProxyConfiguration implements Serializable {

	private static final long serialVersionUID = 1L;

	private final StorableId authenticationServer;

	public ProxyConfiguration(final StorableId authenticationServer) {
		// Kept as given; null is not rejected.
		this.authenticationServer = authenticationServer;
	}

	public StorableId getAuthenticationServer() {
		return authenticationServer;
	}
}
