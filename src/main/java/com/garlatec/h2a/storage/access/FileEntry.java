package com.garlatec.h2a.storage.access;

import com.garlatec.h2a.mgtserver.StorableId;

import java.io.IOException;

/**
 * A file a node hands out: its name (path), display name and the id of the node storing it.
 */
public abstract class FileEntry {

	private final String name;
	private final String displayName;
	private final StorableId storableId;

	/**
	 * Values are kept as given; none is checked for null.
	 */
	protected FileEntry(final String name, final String displayName, final StorableId storableId) {
		this.name = name;
		this.displayName = displayName;
		this.storableId = storableId;
	}

	public final String getName() {
		return name;
	}

	public final String getDisplayName() {
		return displayName;
	}

	public final StorableId getStorableId() {
		return storableId;
	}

	/**
	 * FileAccessManager calls this once per open(), so each read opens the file again.
	 */
	public abstract FileHandle open(AccessMode mode) throws IOException;
}
