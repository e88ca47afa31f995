package com.garlatec.auth.data;

import java.io.Serializable;

/**
 * Status of an authentication server: whether its directory server is ready and the version its
 * data has reached (null when none is recorded).
 */
public final class ServerStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	private final boolean directoryReady;
	private final String dataVersion;

	public ServerStatus(final boolean directoryReady, final String dataVersion) {
		this.directoryReady = directoryReady;
		// AuthServerManager.getStatus passes null here when the converter registry reports no
		// current version.
		this.dataVersion = dataVersion;
	}

	public boolean isDirectoryReady() {
		return directoryReady;
	}

	public String getDataVersion() {
		return dataVersion;
	}
}
