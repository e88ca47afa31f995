package com.garlatec.util.file;

import java.io.File;

/**
 * A file of this node that a restore writes.
 */
public final class LocalFile {

	private final File file;

	public LocalFile(final File file) {
		// Holds the file as given; nothing is checked on disk.
		this.file = file;
	}

	public File getFile() {
		return file;
	}
}
