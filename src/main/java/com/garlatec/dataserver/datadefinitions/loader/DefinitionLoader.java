package com.garlatec.dataserver.datadefinitions.loader;

import com.garlatec.dataserver.datadefinitions.DataDefinitions;
import com.garlatec.dataserver.datastorage.DataStorage;

import java.io.File;

/**
 * Loads the node's data definitions: makes sure the data directory they live in exists.
 */
public final class DefinitionLoader {

	private DefinitionLoader() {
	}

	public static void load() {
		new File(DataStorage.getStorageDirectory()).mkdirs();
		DataDefinitions.getInstance().setLoaded();
	}
}
