package com.garlatec.dataserver.store;

import com.garlatec.dataserver.datastorage.DataStorage;

import java.io.File;
import java.io.IOException;

/**
 * The node's local data store, in the authentication server's data directory.
 */
public final class DataStore {

	private static final DataStore instance = new DataStore();

	private DataStore() {
	}

	public static DataStore getInstance() {
		return instance;
	}

	/**
	 * Creates the data directory if needed.
	 *
	 * @throws IOException when it cannot be created or written
	 */
	public synchronized void initialize() throws IOException {
		File dir = new File(DataStorage.getStorageDirectory());
		if (!dir.isDirectory() && !dir.mkdirs() || !dir.canWrite()) {
			throw new IOException("Data directory " + dir + " cannot be used");
		}
	}
}
