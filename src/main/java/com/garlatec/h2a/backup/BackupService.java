package com.garlatec.h2a.backup;

import java.io.File;

/**
 * The backup side of a running server: at start-up it makes sure the backup directory exists and
 * removes a creation lock left by a backup tool that did not finish.
 */
public final class BackupService {

	private final BackupSettings settings;

	/**
	 * @param settings the backup settings, null for the defaults
	 */
	public BackupService(final BackupSettings settings) {
		// Null settings fall back to the default directory of BackupSettings().
		this.settings = settings != null ? settings : new BackupSettings();
	}

	public void initialize() {
		final File directory = settings.getBackupDirectory();
		// Without the directory there is no lock file to remove, so start-up stops here.
		if (!directory.isDirectory() && !directory.mkdirs()) {
			com.garlatec.h2a.util.logging.Loggers.backupLogger.warn("Failed to create the backup directory " + directory);
			return;
		}
		// Only the creation lock is removed at start-up; a restore lock is left in place.
		final File stale = new File(directory, LockType.CREATION.getFileName());
		if (stale.exists() && !stale.delete()) {
			com.garlatec.h2a.util.logging.Loggers.backupLogger.warn("Failed to remove the stale lock " + stale);
		}
	}
}
