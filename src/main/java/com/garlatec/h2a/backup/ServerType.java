package com.garlatec.h2a.backup;

import com.garlatec.util.paths.PathResolver;

import java.io.File;

/**
 * The kinds of server a backup tool backs up: their name, system identity and configuration file
 * (in ${SG_ROOT_DIR}/data).
 */
public enum ServerType {
	AUTH_SERVER("Authentication Server", "SgAuthServer", "AuthenticationServerConfiguration.txt");

	private final String serverName;
	private final String systemIdentity;
	private final String configurationFileName;

	ServerType(final String serverName, final String systemIdentity, final String configurationFileName) {
		this.serverName = serverName;
		this.systemIdentity = systemIdentity;
		this.configurationFileName = configurationFileName;
	}

	public String getServerName() {
		return serverName;
	}

	public String getSystemIdentity() {
		return systemIdentity;
	}

	public String getConfigurationFileName() {
		return configurationFileName;
	}

	/**
	 * The configuration file of the server on this node.
	 */
	public File getConfigurationFile() {
		// Resolved again on each call. With ${SG_ROOT_DIR} at /opt/sg this is
		// /opt/sg/data/AuthenticationServerConfiguration.txt, and its directory is where
		// checkAccess looks.
		return new File(PathResolver.resolve("${SG_ROOT_DIR}" + File.separator + "data" + File.separator + configurationFileName));
	}
}
