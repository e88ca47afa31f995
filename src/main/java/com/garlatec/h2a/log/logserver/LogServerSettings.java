package com.garlatec.h2a.log.logserver;

import com.garlatec.util.paths.PathResolver;
import com.garlatec.util.settings.Setting;

/**
 * Settings of the log server side shared with the components on the same host.
 */
public final class LogServerSettings {

	private LogServerSettings() {
	}

	/**
	 * The data directory of the authentication server: the system property
	 * "logserver.dataDirectory", else ${SG_ROOT_DIR}/data/dataauthserver.
	 */
	public static final PathSetting dataDirectory = new PathSetting("logserver.dataDirectory", DataDirectory.AUTH_SERVER.getPath(false));

	/**
	 * A directory setting whose value may hold ${...} variables.
	 */
	public static final class PathSetting extends Setting {

		private final String defaultValue;

		PathSetting(final String name, final String defaultValue) {
			super(name);
			this.defaultValue = defaultValue;
		}

		/**
		 * The configured path, else the default, with its ${...} variables expanded when resolved
		 * is true.
		 */
		public String getValue(final boolean resolved) {
			// null counts as not configured and selects the default.
			final String value = getConfiguredValue();
			final String path = value == null ? defaultValue : value;
			// Expanded on every call, so the stored value keeps its ${...} variables.
			return resolved ? PathResolver.resolve(path) : path;
		}
	}
}
