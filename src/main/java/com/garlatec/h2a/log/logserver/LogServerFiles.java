package com.garlatec.h2a.log.logserver;

import com.garlatec.util.paths.PathResolver;

/**
 * Installation directories of the server components.
 */
public enum LogServerFiles {
	/** Root of the installation, holding RemoteConfiguration.xml and database/. */
	INSTALL_DIR("${SG_ROOT_DIR}");

	private final String path;

	private LogServerFiles(String path) {
		this.path = path;
	}

	/**
	 * The directory's path, with its ${...} variables expanded when resolved is true.
	 */
	public String getPath(boolean resolved) {
		return resolved ? PathResolver.resolve(path) : path;
	}
}
