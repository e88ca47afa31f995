package com.garlatec.h2a.backup;

import com.garlatec.h2a.model.backup.BackupContentType;

import java.io.Serializable;

/**
 * A backup: its name, description, what it holds, when it was made, the period it covers and its
 * size.
 */
public abstract class BackupInfo implements Serializable {

	/**
	 * Kept at 1 so that instances serialized earlier still deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private final String name;
	private final String description;
	/**
	 * Epoch milliseconds, as createArchive passes System.currentTimeMillis().
	 */
	private final long creationDate;
	private final long periodStart;
	/**
	 * Size in bytes of the archive file; 0 for a backup not made yet.
	 */
	private final long length;
	/**
	 * The only mutable field; the constructor does not set it, so it is null until setContentType
	 * is called.
	 */
	private BackupContentType contentType;

	protected BackupInfo(final String name, final String description, final long creationDate, final long periodStart,
			final long length) {
		this.name = name;
		this.description = description;
		this.creationDate = creationDate;
		this.periodStart = periodStart;
		this.length = length;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public long getCreationDate() {
		return creationDate;
	}

	public long getPeriodStart() {
		return periodStart;
	}

	public long getLength() {
		return length;
	}

	public BackupContentType getContentType() {
		return contentType;
	}

	public void setContentType(final BackupContentType contentType) {
		this.contentType = contentType;
	}
}
