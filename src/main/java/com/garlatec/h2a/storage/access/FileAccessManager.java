package com.garlatec.h2a.storage.access;

import com.garlatec.util.exception.ServiceException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the files a node hands out to remote callers.
 */
public final class FileAccessManager {

	private static final FileAccessManager instance = new FileAccessManager();

	private FileAccessManager() {
	}

	public static FileAccessManager getInstance() {
		return instance;
	}

	/**
	 * Reads the entry's file into a reference.
	 *
	 * @throws ServiceException when the file cannot be read
	 */
	public FileReference open(final FileEntry entry, final AccessMode mode) throws ServiceException {
		final ByteArrayOutputStream content = new ByteArrayOutputStream();
		// The whole file is read into memory; failures of open() and of reading are reported
		// alike.
		try (InputStream in = entry.open(mode).openInputStream()) {
			final byte[] buffer = new byte[8192];
			for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
				content.write(buffer, 0, n);
			}
		} catch (IOException e) {
			// Only the IOException's message is kept; the exception itself is not chained.
			throw new ServiceException("Cannot read " + entry.getDisplayName() + " (" + entry.getName() + "): " + e.getMessage());
		}
		return new FileReference(entry.getDisplayName(), entry.getStorableId(), content.toByteArray());
	}
}
