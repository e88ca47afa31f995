/*
 * Holds a file's raw bytes together with its modification time; a null time given at construction
 * is replaced by the moment of construction.
 */
package com.lanlenix.core.filesync;

import java.util.Date;

public class FileContent {
	private byte[] content;

	private Date modified;

	public FileContent(byte[] content) {
		this(content, null);
	}

	public FileContent(byte[] content, Date modified) {
		this.content = content;
		if (modified!=null) {
			this.modified = modified;

		} else {
			this.modified = new Date();
		}
	}

	public byte[] getContent() {
		return content;
	}

	public Date getModified() {
		return modified;
	}
}
