package com.lanlenix.core.storage;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storageconfiguration.ConfigurationListener;
import com.lanlenix.core.storageconfiguration.ListenerBinding;
import com.lanlenix.core.storageconfiguration.StorageConfiguration;

import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * The user storages (Connection entities) of the installation, read from the entity store and
 * kept by key. Read again by update() and whenever a user storage changes.
 */
public class CacheStorage implements ConfigurationListener {

	private static final CoreLogger log = new CoreLogger();

	private static CacheStorage instance = null;

	private LinkedHashMap connections = new LinkedHashMap();

	private CacheStorage() {
		// If this first read fails, the cache starts empty.
		update();
	}

	public static synchronized CacheStorage getInstance() {
		if (instance == null) {
			instance = new CacheStorage();
			// The listener is added only when the instance is created. A later change to any user
			// storage then reloads the cache.
			StorageConfiguration.getInstance().addListener(instance, Connection.class);
		}
		return instance;
	}

	public static synchronized boolean hasInstance() {
		return instance != null;
	}

	/**
	 * Reads the user storages again; on a storage error the ones known stay.
	 */
	public void update() {
		try {
			Vector stored = SearchRuleStore.getInstance().findAllOfClass(Connection.class);
			// The entities go into a new map that is swapped in under the lock. Readers see either
			// the old set or the new one, never a partly filled map.
			LinkedHashMap fresh = new LinkedHashMap();
			for (int i = 0; i < stored.size(); i++) {
				Connection c = (Connection) stored.get(i);
				// A repeated key keeps its first position and holds the last entity read.
				fresh.put(c.getKey(), c);
			}
			synchronized (this) {
				connections = fresh;
			}
		} catch (StorageException e) {
			log.messageSink.error("Cannot read the user storages: {0}", e.getMessage());
		}
	}

	/**
	 * The user storage with the key.
	 *
	 * @throws StorageException code 3 when there is none
	 */
	public synchronized Connection getConnection(String key) throws StorageException {
		Connection c = (Connection) connections.get(key);
		if (c == null)
			throw new StorageException(new Exception("No user storage with key " + key), 3);
		return c;
	}

	public Connection getStorage(String key) throws StorageException {
		return getConnection(key);
	}

	/**
	 * All user storages, in stored order.
	 */
	public synchronized Vector getConnections() {
		// This returns a copy, so callers iterate without the lock while a reload swaps the map.
		return new Vector(connections.values());
	}

	/**
	 * Whether an enabled directory has an entry with the DN.
	 */
	public boolean containsGroup(String dn) throws StorageException {
		// The directories are queried outside the lock, on the copy taken here.
		Vector all = getConnections();
		for (int i = 0; i < all.size(); i++) {
			Connection c = (Connection) all.get(i);
			if (c.isEnabled() && c.isDirectory() && c.exists(dn))
				return true;
		}
		return false;
	}

	/**
	 * The one entry in the enabled directories whose attribute has the value, or null.
	 *
	 * @throws StorageException code 4 when there are several
	 */
	public SearchRuleSpec findUnique(String attribute, String value) throws StorageException {
		return findUnique(null, attribute, value);
	}

	/**
	 * As findUnique, among user entries only.
	 */
	public SearchRuleSpec findUniqueUser(String attribute, String value) throws StorageException {
		return findUnique(Boolean.TRUE, attribute, value);
	}

	private SearchRuleSpec findUnique(Boolean users, String attribute, String value) throws StorageException {
		SearchRuleSpec found = null;
		Vector all = getConnections();
		for (int i = 0; i < all.size(); i++) {
			Connection c = (Connection) all.get(i);
			if (!c.isEnabled() || !c.isDirectory())
				continue;
			// Any non-null users value, Boolean.FALSE included, selects the user search.
			SearchRuleSpec spec = (users != null) ? c.findUniqueUser(attribute, value) : c.findUnique(null, attribute, value);
			if (spec == null)
				continue;
			// The search goes on after a match to find duplicates in other directories. An
			// exception from any directory ends it.
			if (found != null)
				throw new StorageException(new Exception("More than one entry with " + attribute + "=" + value), 4);
			found = spec;
		}
		return found;
	}

	@Override
	public void reload() {
		update();
	}

	@Override
	public void configurationChanged(ListenerBinding binding) {
		update();
	}
}
