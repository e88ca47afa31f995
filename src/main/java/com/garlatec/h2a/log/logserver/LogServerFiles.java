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
	 * The directory's path, with its ${...} variables expanded unless raw is true.
	 */
	public String getPath(boolean raw) {
		// The flag is the reverse of DataDirectory and LogServerDirectory: true returns the path
		// with ${SG_ROOT_DIR} left unexpanded.
		return raw ? path : PathResolver.resolve(path);
	}
}
