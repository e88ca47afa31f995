package com.garlatec.h2a.util.cache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Elements read from the management server, by element type. Emptied on resume, since what the
 * node cached may have changed while it was away, and by the cache updater.
 */
public final class ElementCache {

	private static final ElementCache instance = new ElementCache();

	private final Map<Integer, List<?>> elements = new HashMap<Integer, List<?>>();

	private ElementCache() {
	}

	public static ElementCache getInstance() {
		return instance;
	}

	/**
	 * Returns null when the type is not cached, which is always the case right after a clear.
	 */
	public synchronized List<?> get(int type) {
		return elements.get(type);
	}

	public synchronized void put(int type, List<?> list) {
		// Stores the list itself, so later changes the caller makes to it show in the cache.
		elements.put(type, list);
	}

	public synchronized void clear() {
		elements.clear();
	}

	public void resume() {
		clear();
	}
}
