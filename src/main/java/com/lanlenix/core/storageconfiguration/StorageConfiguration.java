package com.lanlenix.core.storageconfiguration;

import com.lanlenix.core.config.Configuration;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.node.Node;
import com.lanlenix.core.node.NodeManager;
import com.lanlenix.core.storage.SearchRuleStore;
import com.lanlenix.core.storage.StorageException;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The storage configuration of this node: the mode the entity store runs in, the listeners told of
 * configuration changes, and the files the configuration is kept in (ConfigurationRegistry).
 * <p>
 * Modes, from the local configuration (LocalConfiguration.xml):
 * <ul>
 * <li>com.lanlenix.core.storage.builtin (default true): the store is this node's own, built-in
 * one, not a configuration received from an administration node;</li>
 * <li>com.lanlenix.core.storage.local (default true): nothing (licence, files) is synchronised from
 * the administration node;</li>
 * <li>com.lanlenix.core.storage.readonly (default false): configuration changes are dropped;</li>
 * <li>com.lanlenix.core.storage.administrator (default false): this node is the administration
 * node;</li>
 * <li>com.lanlenix.core.storage.entity-callbacks (default true): entities are told when they are
 * loaded;</li>
 * <li>com.lanlenix.core.storage.admin-id (default the local node id): the node files are
 * synchronised from.</li>
 * </ul>
 * The event log is on when the system property com.lanlenix.core.database.url is set at load().
 */
public class StorageConfiguration {

	private static final CoreLogger log = new CoreLogger();

	public static int controlFlag;

	/** Notify types of a ListenerBinding: an entity was added, changed or removed. */
	public static final int NOTIFY_ADDED = 1;
	public static final int NOTIFY_CHANGED = 2;
	public static final int NOTIFY_REMOVED = 3;

	private static final String PREFIX = "com.lanlenix.core.storage.";

	private static StorageConfiguration instance = null;

	private static boolean builtin = true;
	private static boolean local = true;
	private static boolean readOnly = false;
	private static boolean administrator = false;
	private static boolean entityCallbacks = true;
	private static boolean eventLogEnabled = false;
	/**
	 * This is true only while load() runs. It is volatile so other threads see it without taking
	 * the class lock.
	 */
	private static volatile boolean initializing = false;

	/** StorageBinding of each listener added, in the order added. */
	private final Vector bindings = new Vector();

	/** The nodes this node has lost its link to, by id. */
	private final Hashtable lostNodes = new Hashtable();

	private volatile boolean reachable = true;

	private StorageConfiguration() {
	}

	/**
	 * Reads the modes from the local configuration and makes the instance.
	 */
	public static synchronized void load() {
		// The flag is cleared in finally, so a failing read never leaves it set.
		initializing = true;
		try {
			Configuration conf = Configuration.getInstance();
			builtin = flag(conf, "builtin", true);
			local = flag(conf, "local", true);
			readOnly = flag(conf, "readonly", false);
			administrator = flag(conf, "administrator", false);
			entityCallbacks = flag(conf, "entity-callbacks", true);
			eventLogEnabled = System.getProperty("com.lanlenix.core.database.url") != null;
			// The instance survives later loads; only the modes are read again.
			if (instance == null)
				instance = new StorageConfiguration();
			log.messageSink.debug("Storage configuration loaded (builtin {0}, local {1}, read-only {2}, administrator {3})",
					new Object[] { Boolean.valueOf(builtin), Boolean.valueOf(local), Boolean.valueOf(readOnly),
							Boolean.valueOf(administrator) });
		} finally {
			initializing = false;
		}
	}

	private static boolean flag(Configuration conf, String name, boolean defaultValue) {
		// Only "true", in any case, gives true. Any other text, e.g. "yes" or "1", gives false
		// even where the default is true. Surrounding whitespace is trimmed.
		return Boolean.valueOf(conf.getText(PREFIX + name, Boolean.toString(defaultValue)).trim()).booleanValue();
	}

	public static synchronized StorageConfiguration getInstance() {
		// The modes are loaded once. After shutdown() has cleared the instance, the next call
		// loads them again.
		if (instance == null)
			load();
		return instance;
	}

	public static boolean isBuiltin() {
		return builtin;
	}

	public static boolean isLocal() {
		return local;
	}

	public static boolean isReadOnly() {
		return readOnly;
	}

	public static boolean isAdministrator() {
		return administrator;
	}

	public static boolean isEntityCallbacksEnabled() {
		return entityCallbacks;
	}

	public static boolean isEventLogEnabled() {
		return eventLogEnabled;
	}

	public static boolean isInitializing() {
		return initializing;
	}

	/**
	 * This node, or null when it cannot be read.
	 */
	public static Node getNodeConfiguration() {
		try {
			return NodeManager.getInstance().getLocalNode();
		} catch (StorageException e) {
			log.messageSink.error("Cannot read the node configuration: {0}", e.getMessage());
			return null;
		}
	}

	// ------------------------------------------------------------------ listeners

	/**
	 * The listener is told of changes to entities of the type and its subtypes.
	 */
	public void addListener(ConfigurationListener listener, Class type) {
		// Each call adds a new binding. A listener added twice for matching types is told of a
		// change twice, but fireReload() reloads it once.
		StorageBinding binding = new StorageBinding(listener, type);
		binding.setEnabled(true);
		synchronized (bindings) {
			bindings.add(binding);
		}
	}

	/**
	 * The listener is told of changes to every entity.
	 */
	public void addListener(ConfigurationListener listener) {
		// Object is assignable from every class, so this binding matches every change.
		addListener(listener, Object.class);
	}

	public void registerListener(ConfigurationListener listener, Class type) {
		addListener(listener, type);
	}

	/**
	 * Tells each listener of the entity's type that the entity was added, changed or removed
	 * (NOTIFY_*). A listener that fails is logged and the others are still told.
	 */
	public void fireChanged(Class type, String key, String name, int notifyType) {
		ListenerBinding change = new ListenerBinding(type, key, notifyType, name, null, null);
		Object[] current;
		synchronized (bindings) {
			// Listeners are run on a copy, outside the lock. A listener may add listeners, and
			// those take part from the next change on.
			current = bindings.toArray();
		}
		for (int i = 0; i < current.length; i++) {
			StorageBinding binding = (StorageBinding) current[i];
			// A binding matches when its type is the changed type or a supertype of it.
			if (!binding.isEnabled() || !binding.getType().isAssignableFrom(type))
				continue;
			try {
				binding.getOwner().configurationChanged(change);
			} catch (ConfigurationException e) {
				log.messageSink.error("Listener {0} rejected {1}: {2}",
						new Object[] { binding.getOwner().getClass().getName(), change, e.getMessage() });
			} catch (RuntimeException e) {
				log.messageSink.error("Listener {0} failed on {1}: {2}",
						new Object[] { binding.getOwner().getClass().getName(), change, e.toString() });
			}
		}
	}

	/**
	 * Tells every listener, once, to read its configuration again, after the whole configuration
	 * was replaced.
	 */
	public void fireReload() {
		// Owners are compared with equals() and kept in the order they were first added.
		Vector owners = new Vector();
		synchronized (bindings) {
			for (int i = 0; i < bindings.size(); i++) {
				StorageBinding binding = (StorageBinding) bindings.get(i);
				if (binding.isEnabled() && !owners.contains(binding.getOwner()))
					owners.add(binding.getOwner());
			}
		}
		for (int i = 0; i < owners.size(); i++) {
			ConfigurationListener owner = (ConfigurationListener) owners.get(i);
			try {
				owner.reload();
			} catch (ConfigurationException e) {
				log.messageSink.error("Listener {0} could not reload: {1}",
						new Object[] { owner.getClass().getName(), e.getMessage() });
			} catch (RuntimeException e) {
				log.messageSink.error("Listener {0} failed to reload: {1}",
						new Object[] { owner.getClass().getName(), e.toString() });
			}
		}
	}

	// ------------------------------------------------------------------ nodes

	public int getNodeId() {
		return NodeManager.getLocalNodeId();
	}

	/**
	 * The node this node takes its files and configuration from.
	 */
	public int getEncodingLink() {
		// Without the setting, this node names itself.
		return Configuration.getInstance().getInt(PREFIX + "admin-id", NodeManager.getLocalNodeId());
	}

	/**
	 * False once this node's storage has been shut down.
	 */
	public boolean isReachable() {
		return reachable;
	}

	/**
	 * The link to the node went down.
	 */
	public void removeNode(int nodeId) {
		// A later loss of the same node replaces the time of the earlier one.
		lostNodes.put(Integer.valueOf(nodeId), Long.valueOf(System.currentTimeMillis()));
		log.messageSink.debug("Node {0} unreachable", Integer.valueOf(nodeId));
	}

	/**
	 * Forgets all this node kept about the node.
	 */
	public void purgeNode(int nodeId) {
		lostNodes.remove(Integer.valueOf(nodeId));
		log.messageSink.debug("Node {0} purged", Integer.valueOf(nodeId));
	}

	// ------------------------------------------------------------------ store

	/**
	 * Writes what the entity store holds in memory to its file.
	 */
	public void flush() {
		// Flush failures are logged, not thrown, so shutdown() and backupFiles() carry on.
		if (SearchRuleStore.hasInstance()) {
			try {
				SearchRuleStore.getInstance().flush();
			} catch (StorageException e) {
				log.messageSink.error("Cannot flush the storage: {0}", e.getMessage());
			}
		}
	}

	public void shutdown() {
		// The store is flushed before the node stops counting as reachable and before the instance
		// is cleared.
		flush();
		reachable = false;
		synchronized (StorageConfiguration.class) {
			if (instance == this)
				instance = null;
		}
	}

	/**
	 * Sets or clears a flag kept as a file beside the configuration file, named by the suffix
	 * (e.g. ".upgraded").
	 */
	public void setFlag(String suffix, boolean value) {
		// E.g. the suffix ".upgraded" gives RemoteConfiguration.xml.upgraded beside the
		// configuration file. An empty file sets the flag, and clearing a flag that is not set
		// does nothing.
		File file = new File(ConfigurationRegistry.getRootPath() + suffix);
		if (value) {
			if (!ConfigurationRegistry.writeFile(file, new byte[0]))
				log.messageSink.error("Cannot set flag {0}", file);
		} else {
			file.delete();
		}
	}

	/**
	 * Whether the stored configuration's signature was found valid.
	 */
	public boolean isValidSignature() {
		return SearchRuleStore.getInstance().isSignatureValid();
	}

	/**
	 * Configuration files received but not yet read: files beside the configuration file whose
	 * names are its name plus ".pending" and a suffix, oldest name first.
	 */
	public Vector getPendingFiles() {
		File root = new File(ConfigurationRegistry.getRootPath()).getAbsoluteFile();
		Vector files = new Vector();
		// list() gives null when the folder is missing or unreadable, and then the result is
		// empty.
		String[] names = root.getParentFile() == null ? null : root.getParentFile().list();
		if (names == null)
			return files;
		// Names are ordered as text, so a suffix 10 sorts before 9.
		java.util.Arrays.sort(names);
		for (int i = 0; i < names.length; i++) {
			// Files already renamed to .parsed no longer match.
			if (names[i].startsWith(root.getName() + ".pending"))
				files.add(new File(root.getParentFile(), names[i]));
		}
		return files;
	}

	/**
	 * Checks that the file holds entities the store can read.
	 */
	public void parseFile(File file) throws StorageException {
		// A missing or unreadable file throws here, before parsing is tried.
		byte[] bytes = ConfigurationRegistry.readFile(file);
		if (bytes == null)
			throw new StorageException("Cannot read " + file);
		SearchRuleStore.parse(bytes);
	}

	/**
	 * Marks a pending file as read by renaming it to end in ".parsed".
	 */
	public void markParsed(File file) {
		// E.g. RemoteConfiguration.xml.pending1 becomes RemoteConfiguration.xml.parsed1. If the
		// rename fails, the file is still listed by the next getPendingFiles().
		File parsed = new File(file.getPath().replace(".pending", ".parsed"));
		if (!file.renameTo(parsed))
			log.messageSink.warn("Cannot mark {0} parsed", file);
	}

	/**
	 * Replaces the target file with the content of the source and reads the store again.
	 */
	public void replaceFile(File target, File source) throws StorageException {
		byte[] bytes = ConfigurationRegistry.readFile(source);
		// If reading the source fails, the target is not touched. The store is refreshed only
		// after a full write.
		if (bytes == null || !ConfigurationRegistry.writeFile(target, bytes))
			throw new StorageException("Cannot replace " + target + " with " + source);
		SearchRuleStore.refresh();
	}

	/**
	 * Copies the configuration file to its backup (name plus ".bak"); a failure is logged.
	 */
	public void backupFiles() {
		// The store is flushed first so the backup holds what it has in memory. When there is no
		// configuration file, no backup is written.
		flush();
		File root = new File(ConfigurationRegistry.getRootPath());
		byte[] bytes = ConfigurationRegistry.readFile(root);
		if (bytes != null)
			ConfigurationRegistry.writeFile(new File(root.getPath() + ".bak"), bytes);
	}

	public boolean hasTempFiles() {
		// Only the backup file is checked.
		return new File(ConfigurationRegistry.getRootPath() + ".bak").isFile();
	}

	public void deleteTempFiles() {
		new File(ConfigurationRegistry.getRootPath() + ".bak").delete();
	}
}
