package com.garlatec.util.init;

import com.garlatec.util.base.BaseException;
import com.garlatec.util.paths.PathResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

/**
 * Sets up a tool process that runs beside a server node: it reads the node's configuration file
 * into the settings, as the node does at start-up (system properties set on the command line win).
 */
public final class Bootstrap {

	private Bootstrap() {
	}

	/**
	 * @param args the configuration file path first (${...} variables are expanded)
	 * @throws BaseException when no file is named or it cannot be read
	 */
	public static void initialize(final String[] args) throws BaseException {
		// Only the first argument is read; any others are ignored here.
		if (args.length == 0 || args[0] == null) {
			throw new BaseException("No configuration file given.");
		}
		final File file = new File(PathResolver.resolve(args[0]));
		final Properties settings = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			// Properties.load reads the file as ISO 8859-1.
			settings.load(in);
		} catch (IOException e) {
			throw new BaseException("Cannot read configuration file " + file, e);
		}
		for (Map.Entry<Object, Object> entry : settings.entrySet()) {
			// Example: -Dport=1 on the command line and port=2 in the file leaves port at 1.
			// Values are trimmed, keys are not.
			if (System.getProperty((String) entry.getKey()) == null) {
				System.setProperty((String) entry.getKey(), ((String) entry.getValue()).trim());
			}
		}
	}
}
