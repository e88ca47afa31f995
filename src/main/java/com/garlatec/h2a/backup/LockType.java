package com.garlatec.h2a.backup;

/**
 * The operations a backup lock file guards; each has its own lock file in the backup directory.
 */
public enum LockType {
	/**
	 * Fixed file names; at start-up BackupService looks for the creation lock under this name.
	 */
	CREATION("backup_creation.lock"), RESTORE("backup_restore.lock");

	private final String fileName;

	LockType(final String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}
}
