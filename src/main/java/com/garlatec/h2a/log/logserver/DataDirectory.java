package com.garlatec.h2a.log.logserver;

import com.garlatec.util.paths.PathResolver;

/**
 * Data directories of the server components under ${SG_ROOT_DIR}/data.
 */
public enum DataDirectory {
	AUTH_SERVER("${SG_ROOT_DIR}/data/dataauthserver");

	private final String path;

	private DataDirectory(String path) {
		this.path = path;
	}

	/**
	 * The directory's path, with its ${...} variables expanded when resolved is true.
	 */
	public String getPath(boolean resolved) {
		// LogServerSettings uses the unexpanded form (false) as its default path.
		return resolved ? PathResolver.resolve(path) : path;
	}
}
