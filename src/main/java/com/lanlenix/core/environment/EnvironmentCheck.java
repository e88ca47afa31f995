package com.lanlenix.core.environment;

import com.lanlenix.core.common.CoreSettings;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.util.Platform;

import java.io.File;

/**
 * Looks at the environment the server starts in and logs what it finds. It only reports: the
 * start goes on whatever the result (see ServerBase.checkEnvironment).
 */
public final class EnvironmentCheck {

	private static final CoreLogger log = new CoreLogger();

	private EnvironmentCheck() {
	}

	/**
	 * Logs the platform, the JVM and the working directory, and warns when the data directory
	 * (CoreSettings.APP_ID) is missing or cannot be written.
	 *
	 * @return true when no warning was logged
	 */
	public static boolean perform() {
		log.messageSink.info("Platform: " + Platform.describePlatform());
		log.messageSink.info("JVM: " + Platform.describeJvm());
		// The absolute form of "." ends in "/."; its parent is the working directory itself.
		log.messageSink.info("Working directory: " + new File(".").getAbsoluteFile().getParent());
		// A relative name is resolved against the working directory logged above.
		File data = new File(CoreSettings.APP_ID);
		if (!data.isDirectory()) {
			log.messageSink.warn("Data directory {0} does not exist", data.getAbsolutePath());
			// The check stops at the first warning, so a missing directory is not also reported as
			// unwritable.
			return false;
		}
		if (!data.canWrite()) {
			log.messageSink.warn("Data directory {0} is not writable", data.getAbsolutePath());
			return false;
		}
		return true;
	}
}
