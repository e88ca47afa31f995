package com.garlatec.util.env;

import com.garlatec.util.paths.PathResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The files and directories a task works on (a backup, for instance), named below the product
 * root ${SG_ROOT_DIR}.
 */
public class PathList {

	protected final String separator = File.separator;

	/**
	 * The product root followed by the separator.
	 */
	protected final String rootPrefix = PathResolver.resolve("${SG_ROOT_DIR}") + separator;

	private final List<File> files = new ArrayList<File>();

	public PathList() {
	}

	/**
	 * Adds the path itself; a directory's content is not added.
	 */
	public void addPath(final String path) {
		files.add(new File(path));
	}

	/**
	 * Adds the entries of directory whose names match pattern (a regular expression); when
	 * recursive, the matching directories' entries are added the same way.
	 */
	public void addMatching(final File directory, final String pattern, final boolean recursive) {
		final File[] entries = directory.listFiles();
		// listFiles gives null when directory is not a directory or cannot be read; nothing is
		// added then.
		if (entries == null) {
			return;
		}
		// Sorted by path, so the list comes out in the same order on every run.
		Arrays.sort(entries);
		for (File entry : entries) {
			// The whole name must match; a directory that does not match is neither added nor
			// descended into.
			if (entry.getName().matches(pattern)) {
				files.add(entry);
				if (recursive && entry.isDirectory()) {
					addMatching(entry, pattern, true);
				}
			}
		}
	}

	public List<File> getFiles() {
		return Collections.unmodifiableList(files);
	}
}
