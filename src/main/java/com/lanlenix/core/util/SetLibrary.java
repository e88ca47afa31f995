/*
 * Loads each filter-matching file in one directory as a SetFile, keyed by its file name without
 * extension, and serves names, display names and sets by that key.
 */
package com.lanlenix.core.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

public class SetLibrary {

	private HashMap setsByName; // key=file name without extension, value=SetFile
	private String[] names; // file names without extension

	public SetLibrary(File path) {
		this(path, new SetFileFilter());
	}

	public SetLibrary(File path, FileFilter filter) {
		setsByName = new HashMap();
		// listFiles returns null when path is not a readable directory; the loop's null check then
		// leaves the library empty.
		File[] files = path.listFiles(filter);

		for (int i = 0; files != null && i < files.length; i++) {
			File file = files[i];
			String fileName = file.getName();
			// The key is the name up to its last dot, so Colors.set gives Colors.
			String name = fileName.substring(0, fileName.lastIndexOf('.'));
			SetFile set;
			try {
				FileInputStream in = new FileInputStream(file);
				try {
					set = new SetFile(in);
				} finally {
					in.close();
				}
				// A file with no set.display entry shows its base name instead.
				if (set.getDisplayName() == null) {
					set.setDisplayName(name);
				}
				// Files sharing a base name, such as a.set and a.SET, collide, and the one listed
				// later replaces the earlier.
				setsByName.put(name, set);
			} catch (IOException e) {
			}
		}
		// Names are fixed here in HashMap key order, unsorted; files that failed to open are
		// absent.
		names = (String[]) setsByName.keySet().toArray(new String[setsByName.size()]);
	}

	public String[] getNames() {
		return names;
	}

	public String getDisplayName(String name) {
		SetFile set = getSet(name);
		if (set != null) {
			return set.getDisplayName();
		} else {
			return null;
		}
	}

	public SetFile getSet(String name) {
		return (SetFile) setsByName.get(name);
	}
}
