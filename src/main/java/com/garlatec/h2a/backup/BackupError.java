package com.garlatec.h2a.backup;

import com.garlatec.util.message.Message;

/**
 * The failures of a backup shown to the user.
 */
public enum BackupError implements Message {
	/**
	 * Each constant's text is the message shown to the user.
	 */
	E_BACKUP_CONF_ERROR("The server configuration could not be read."),
	E_RESTORE_LOCKED("A restore is in progress."),
	E_BACKUP_CREATION_LOCKED("Another backup is being created."),
	/**
	 * Covers both refused permission and any other I/O failure while writing.
	 */
	E_BACKUP_PERMISSION("The backup could not be written: permission denied or I/O error.");

	private final String text;

	BackupError(final String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
