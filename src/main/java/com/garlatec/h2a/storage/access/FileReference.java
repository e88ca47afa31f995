package com.garlatec.h2a.storage.access;

import com.garlatec.h2a.mgtserver.StorableId;

import java.io.Serializable;

/**
 * A file handed to a remote caller: its display name, the id of the node storing it and, for a
 * READ access, its content.
 */
public final class FileReference implements Serializable {

	/**
	 * Kept fixed so that serialized references stay readable on both sides of a remote call.
	 */
	private static final long serialVersionUID = 1L;

	private final String displayName;
	private final StorableId storableId;
	private final byte[] content;

	FileReference(final String displayName, final StorableId storableId, final byte[] content) {
		this.displayName = displayName;
		this.storableId = storableId;
		this.content = content;
	}

	public String getDisplayName() {
		return displayName;
	}

	public StorableId getStorableId() {
		return storableId;
	}

	public byte[] getContent() {
		// Returns a copy, so a caller cannot change the content held by this reference.
		return content.clone();
	}
}
