package com.garlatec.h2a.backup;

import com.garlatec.util.paths.PathResolver;

import java.io.File;

/**
 * Where backups are kept: the setting "backup.directory", else ${SG_ROOT_DIR}/backups.
 */
public final class BackupSettings {

	private final String directory;

	public BackupSettings() {
		// The system property overrides the default; the placeholder is resolved only in
		// getBackupDirectory.
		this(System.getProperty("backup.directory", "${SG_ROOT_DIR}" + File.separator + "backups"));
	}

	public BackupSettings(final String directory) {
		this.directory = directory;
	}

	public File getBackupDirectory() {
		// Resolved again on each call and returned as a new File every time.
		return new File(PathResolver.resolve(directory));
	}
}
