package com.garlatec.h2a.backup;

import com.garlatec.util.base.BaseException;
import com.garlatec.util.file.CreationLockedException;
import com.garlatec.util.file.RestoreLockedException;
import com.garlatec.util.file.SoapStub;

import java.io.File;
import java.io.IOException;

/**
 * What a backup task works with: the server's configuration file, the backup directory and the
 * lock files in it that keep a creation and a restore from running at once.
 */
public final class BackupContext {

	private final BackupSettings settings;
	private String configurationFile;

	BackupContext(final BackupSettings settings) {
		this.settings = settings;
	}

	public String getConfigurationFile() {
		return configurationFile;
	}

	public void setConfigurationFile(final String configurationFile) {
		this.configurationFile = configurationFile;
	}

	public File getBackupDirectory() {
		return settings.getBackupDirectory();
	}

	/**
	 * Takes the lock of the type by creating its lock file. Any held lock refuses it: a restore
	 * lock gives RestoreLockedException, a creation lock CreationLockedException.
	 *
	 * @param create whether the backup directory is created when missing
	 */
	public SoapStub lock(final LockType type, final boolean create) throws IOException {
		final File directory = getBackupDirectory();
		if (create && !directory.isDirectory() && !directory.mkdirs() && !directory.isDirectory()) {
			throw new IOException("Failed to create the backup directory " + directory);
		}
		final File restoreLock = new File(directory, LockType.RESTORE.getFileName());
		if (restoreLock.exists()) {
			throw new RestoreLockedException(restoreLock.getAbsolutePath());
		}
		if (type == LockType.RESTORE) {
			for (final LockType held : LockType.values()) {
				final File heldLock = new File(directory, held.getFileName());
				if (held != LockType.RESTORE && heldLock.exists()) {
					throw new CreationLockedException(heldLock.getAbsolutePath());
				}
			}
		}
		final File lockFile = new File(directory, type.getFileName());
		if (!lockFile.createNewFile()) {
			if (type == LockType.RESTORE) {
				throw new RestoreLockedException(lockFile.getAbsolutePath());
			}
			throw new CreationLockedException(lockFile.getAbsolutePath());
		}
		return new SoapStub(lockFile);
	}

	public void unlock(final SoapStub lock) throws BaseException {
		if (!lock.getLockFile().delete() && lock.getLockFile().exists()) {
			throw new BaseException("Failed to delete the lock file " + lock.getLockPath());
		}
	}
}
