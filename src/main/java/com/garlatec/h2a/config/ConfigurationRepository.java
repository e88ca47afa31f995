package com.garlatec.h2a.config;

import com.garlatec.h2a.mgtserver.StorableId;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The configuration elements the management server handed to this node, by their key. The
 * management link stores them; the node's modules resolve the ones they need.
 */
public final class ConfigurationRepository {

	/**
	 * A single repository per JVM, created eagerly.
	 */
	private static final ConfigurationRepository instance = new ConfigurationRepository();

	/**
	 * Concurrent because storing and resolving may happen on different threads; the map rejects
	 * null keys and values.
	 */
	private final Map<StorableId, Object> elements = new ConcurrentHashMap<StorableId, Object>();

	private ConfigurationRepository() {
	}

	public static ConfigurationRepository getInstance() {
		return instance;
	}

	/**
	 * Stores (or replaces) the element under its key.
	 */
	public void store(StorableId key, Object element) {
		elements.put(key, element);
	}

	/**
	 * @return the element stored under key
	 * @throws ConfigurationException when there is none
	 */
	public Object resolve(StorableId key) throws ConfigurationException {
		// A null key is reported as missing rather than passed to the map, which would throw on
		// null.
		Object element = key != null ? elements.get(key) : null;
		if (element == null) {
			throw new ConfigurationException("No configuration element " + key);
		}
		return element;
	}

	/**
	 * Resolves the configuration of a server the node refers to.
	 */
	public Object resolveServer(StorableId key) throws ConfigurationException {
		// Same lookup as resolve: server configurations share the one key space.
		return resolve(key);
	}
}
