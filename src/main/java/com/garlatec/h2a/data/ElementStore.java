package com.garlatec.h2a.data;

import com.garlatec.h2a.util.cache.ElementCache;

import java.util.Collections;
import java.util.List;

/**
 * The configuration elements the node holds, by element type, as read into the element cache.
 */
public final class ElementStore {

	private static final ElementStore instance = new ElementStore();

	private ElementStore() {
	}

	public static ElementStore getInstance() {
		return instance;
	}

	/**
	 * The elements of the type; empty when none are held.
	 */
	public List<?> getElements(final int type) {
		// Read from the cache on every call, so later changes to the cache are seen.
		final List<?> elements = ElementCache.getInstance().get(type);
		// Callers always get a list, never null, even for a type the cache does not hold.
		return elements != null ? elements : Collections.emptyList();
	}
}
