package com.garlatec.h2a.storage.access;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A stored file on the local disk.
 */
public final class LocalFileHandle implements FileHandle {

	private final File file;

	public LocalFileHandle(final File file) {
		this.file = file;
	}

	/**
	 * Opens a fresh stream on every call. Throws FileNotFoundException when the file cannot be
	 * opened.
	 */
	public InputStream openInputStream() throws IOException {
		return new FileInputStream(file);
	}
}
