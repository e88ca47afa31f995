package com.garlatec.h2a.backup;

import com.garlatec.h2a.mgtserver.StorableId;

/**
 * A backup kept as an archive file; id names the stored archive once it exists.
 */
public final class FileBackupInfo extends BackupInfo {

	private static final long serialVersionUID = 1L;

	private final StorableId id;

	/**
	 * A backup still to be made.
	 */
	public FileBackupInfo(final String name, final String description, final StorableId id) {
		// Times and length stay 0 until the backup exists.
		super(name, description, 0L, 0L, 0L);
		this.id = id;
	}

	public FileBackupInfo(final String name, final long creationDate, final long periodStart) {
		super(name, null, creationDate, periodStart, 0L);
		// This form has no stored archive, so its id is null.
		this.id = null;
	}

	public FileBackupInfo(final String name, final long creationDate, final long length, final StorableId id) {
		// A made archive has no period start, so it is 0.
		super(name, null, creationDate, 0L, length);
		this.id = id;
	}

	public StorableId getId() {
		return id;
	}
}
