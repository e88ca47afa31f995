package com.garlatec.h2a.log.logserver;

import com.garlatec.util.paths.PathResolver;

/**
 * Directories of the log server below the identity root, ${SG_IDENTITY_ROOT_DIR}.
 */
public enum LogServerDirectory {
	IDENTITY_ROOT("${SG_IDENTITY_ROOT_DIR}");

	private final String path;

	private LogServerDirectory(String path) {
		this.path = path;
	}

	/**
	 * The directory's path, with its ${...} variables expanded when resolved is true.
	 */
	public String getPath(boolean resolved) {
		// Here true means expanded; LogServerFiles.getPath uses the opposite flag.
		return resolved ? PathResolver.resolve(path) : path;
	}
}
