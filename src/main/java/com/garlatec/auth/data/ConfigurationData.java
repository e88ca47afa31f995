package com.garlatec.auth.data;

import com.garlatec.h2a.mgtserver.FederationSettings;
import com.garlatec.h2a.mgtserver.ServerNode;

import java.io.Serializable;

/**
 * The configuration the management server applies to an authentication server: the node's
 * settings and its federation settings.
 */
public final class ConfigurationData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both parts are kept as given, null included. AuthServerManager.applyConfiguration builds the
	 * stored configuration from them.
	 */
	private final ServerNode serverNode;
	private final FederationSettings federationSettings;

	public ConfigurationData(final ServerNode serverNode, final FederationSettings federationSettings) {
		this.serverNode = serverNode;
		this.federationSettings = federationSettings;
	}

	public ServerNode getServerNode() {
		return serverNode;
	}

	public FederationSettings getFederationSettings() {
		return federationSettings;
	}
}
