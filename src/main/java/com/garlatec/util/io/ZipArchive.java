package com.garlatec.util.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A zip file whose entries are extracted one by one below a directory.
 */
public final class ZipArchive {

	private final ZipFile zipFile;

	public ZipArchive(final File file) throws IOException {
		this.zipFile = new ZipFile(file);
	}

	public Enumeration<? extends ZipEntry> entries() {
		return zipFile.entries();
	}

	/**
	 * Writes the entry to its path below directory, creating the missing directories. An entry
	 * whose path leads out of directory is refused.
	 */
	public void extract(final ZipEntry entry, final File directory) throws IOException {
		final File target = new File(directory, entry.getName());
		// The separator is appended so a sibling such as "out2" does not pass for "out". An entry
		// that names the directory itself is refused too.
		if (!target.getCanonicalPath().startsWith(directory.getCanonicalPath() + File.separator)) {
			throw new IOException("Zip entry outside of the target directory: " + entry.getName());
		}
		if (entry.isDirectory()) {
			FileUtils.createDirectories(target);
			return;
		}
		FileUtils.createDirectories(target.getParentFile());
		final InputStream in = zipFile.getInputStream(entry);
		try {
			// An existing file at the target is overwritten.
			final OutputStream out = new FileOutputStream(target);
			try {
				FileUtils.copy(in, out);
			} finally {
				out.close();
			}
		} finally {
			// The nested finally blocks close the input even when the output cannot be opened.
			in.close();
		}
	}

	public void close() throws IOException {
		zipFile.close();
	}
}
