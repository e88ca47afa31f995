package com.garlatec.util.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the tools: temporary files, copying and recursive deletion.
 */
public final class FileUtils {

	private FileUtils() {
	}

	/**
	 * Creates an empty temporary file in the sub directory subDir ("" for none) of the system
	 * temporary directory.
	 */
	public static File createTempFile(final String prefix, final String suffix, final String subDir) throws IOException {
		return File.createTempFile(prefix, suffix, tempDirectory(subDir));
	}

	/**
	 * Creates an empty temporary directory in the sub directory subDir ("" for none) of the
	 * system temporary directory; a null suffix means none.
	 */
	public static File createTempDirectory(final String prefix, final String suffix, final String subDir) throws IOException {
		// createTempFile reserves a unique name; the file is then replaced by a directory of that
		// name.
		final File directory = File.createTempFile(prefix, suffix == null ? "" : suffix, tempDirectory(subDir));
		if (!directory.delete() || !directory.mkdir()) {
			throw new IOException("Failed to create temporary directory " + directory);
		}
		return directory;
	}

	private static File tempDirectory(final String subDir) throws IOException {
		final File directory = new File(System.getProperty("java.io.tmpdir"), subDir);
		createDirectories(directory);
		return directory;
	}

	/**
	 * Creates the directory and its missing parents.
	 */
	public static void createDirectories(final File directory) throws IOException {
		// mkdirs also returns false when another process created the directory meanwhile, hence
		// the second check.
		if (!directory.isDirectory() && !directory.mkdirs() && !directory.isDirectory()) {
			throw new IOException("Failed to create directory " + directory);
		}
	}

	/**
	 * Copies the whole input to the output; neither is closed.
	 */
	public static void copy(final InputStream in, final OutputStream out) throws IOException {
		final byte[] buffer = new byte[8192];
		int count;
		// read gives -1 only at the end; a read of 0 bytes just loops again.
		while ((count = in.read(buffer)) >= 0) {
			out.write(buffer, 0, count);
		}
	}

	/**
	 * Deletes a file, or a directory with all it holds. A missing file is not an error.
	 */
	public static void delete(final File file) throws IOException {
		// A link to a directory is deleted as a link, and the target's content is kept.
		if (file.isDirectory() && !isLink(file)) {
			cleanDirectory(file, true);
		} else if (!file.delete() && (file.exists() || isLink(file))) {
			throw new IOException("Failed to delete " + file);
		}
	}

	/**
	 * Deletes everything in the directory, and the directory itself when removeDirectory is set.
	 */
	public static void cleanDirectory(final File directory, final boolean removeDirectory) throws IOException {
		final File[] files = directory.listFiles();
		// null when the directory cannot be listed; nothing inside is deleted then.
		if (files != null) {
			for (File file : files) {
				delete(file);
			}
		}
		if (removeDirectory && !directory.delete() && directory.exists()) {
			throw new IOException("Failed to delete " + directory);
		}
	}

	/**
	 * The path without "." and "dir/.." parts, in the platform's separators.
	 */
	public static String normalize(final String path) {
		// Example: "a/./b/../c" gives "a/c". Links are not resolved and the path is not made
		// absolute.
		return new File(path).toPath().normalize().toString();
	}

	private static boolean isLink(final File file) {
		return java.nio.file.Files.isSymbolicLink(file.toPath());
	}
}
