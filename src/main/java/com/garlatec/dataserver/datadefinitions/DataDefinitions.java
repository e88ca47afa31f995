package com.garlatec.dataserver.datadefinitions;

/**
 * Whether the node's data definitions are loaded, and whether they follow the management server
 * again (resumed after the management link came up).
 */
public final class DataDefinitions {

	private static final DataDefinitions instance = new DataDefinitions();

	private boolean loaded;
	private boolean resumed;

	private DataDefinitions() {
	}

	public static DataDefinitions getInstance() {
		return instance;
	}

	public synchronized void setLoaded() {
		loaded = true;
	}

	public synchronized boolean isLoaded() {
		return loaded;
	}

	public synchronized void resume() {
		resumed = true;
	}

	public synchronized boolean isResumed() {
		return resumed;
	}
}
