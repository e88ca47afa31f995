package com.garlatec.h2a.storage.access;

import java.io.IOException;
import java.io.InputStream;

/**
 * An opened stored file.
 */
public interface FileHandle {

	/**
	 * The caller owns the returned stream and must close it.
	 */
	InputStream openInputStream() throws IOException;
}
