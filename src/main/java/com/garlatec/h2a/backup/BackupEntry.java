package com.garlatec.h2a.backup;

import java.io.File;

/**
 * One file of a backup and its name in the archive.
 */
public final class BackupEntry {

	private final File file;
	/**
	 * Path inside the archive with '/' separators; on restore it also gives the file's place below
	 * ${SG_ROOT_DIR}.
	 */
	private final String name;

	public BackupEntry(final File file, final String name) {
		this.file = file;
		this.name = name;
	}

	public File getFile() {
		return file;
	}

	public String getName() {
		return name;
	}
}
