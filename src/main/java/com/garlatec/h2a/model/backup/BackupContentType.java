package com.garlatec.h2a.model.backup;

import java.io.Serializable;

/**
 * What a backup holds; the default is a full backup of the server's files.
 */
public final class BackupContentType implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	public BackupContentType() {
		// "full" is the default name; the other constructor takes any name, null included.
		this("full");
	}

	public BackupContentType(final String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
