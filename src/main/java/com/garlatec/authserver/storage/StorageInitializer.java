package com.garlatec.authserver.storage;

import com.garlatec.authserver.AuthServerLoggers;
import com.garlatec.dataserver.datastorage.DataStorage;

import java.io.File;

/**
 * Prepares the authentication server's storage when the plugin starts: the data directory the
 * method storage and other data files are written to.
 */
public final class StorageInitializer {

	private StorageInitializer() {
	}

	public static void initialize() {
		File dir = new File(DataStorage.getStorageDirectory());
		if (!dir.isDirectory() && !dir.mkdirs()) {
			AuthServerLoggers.authenticationLogger.error("Failed to create data directory " + dir);
		}
	}
}
