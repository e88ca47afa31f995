package com.lanlenix.core.filesync;

public class FileEntry {
	private String path;

	private long modified;

	public FileEntry(String path, long modified) {
		this.path = path;
		this.modified = modified;
	}

	/**
	 * returns true if this entry is a folder, false if a file
	 */
	public boolean isFolder() {
		// Folders are encoded with a modification time of 0, so any entry stamped 0 counts as a
		// folder.
		return modified == 0;
	}

	public String getPath() {
		return path;
	}

	public long getModified() {
		return modified;
	}
}
