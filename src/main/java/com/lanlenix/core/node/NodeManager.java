package com.lanlenix.core.node;

import com.lanlenix.core.config.Configuration;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.core.storageconfiguration.ConfigurationException;
import com.lanlenix.core.storageconfiguration.ConfigurationListener;
import com.lanlenix.core.storageconfiguration.ListenerBinding;
import com.lanlenix.core.storageconfiguration.StorageConfiguration;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps the nodes of the installation, stored in the entity store as one NodeManager.StoredNodes
 * entity. The local node is the one whose id is the local configuration's com.lanlenix.core.id;
 * while it is not stored yet it is made from the local configuration (com.lanlenix.core.node.type,
 * .host and .port). Listeners hear of every node that is stored, changed or removed.
 */
public class NodeManager implements ConfigurationListener {

	private static final CoreLogger log = new CoreLogger();

	private static final String ID_KEY = "com.lanlenix.core.id";

	/**
	 * Made lazily under the class lock in getInstance.
	 */
	private static NodeManager instance = null;

	private static final Vector listeners = new Vector();

	private NodeTable table = new NodeTable(this);

	private boolean loaded = false;

	/**
	 * The stored form of the node table: the nodes by id.
	 */
	public static class StoredNodes extends SuperStorageEntity {

		private static final long serialVersionUID = 1L;

		private Hashtable mNodes = new Hashtable();

		public StoredNodes() {
			setKey("Nodes");
		}
	}

	private NodeManager() {
	}

	public static synchronized NodeManager getInstance() {
		if (instance == null) {
			instance = new NodeManager();
			// Registered only once, when the instance is made. The store then calls back on each
			// StoredNodes change.
			StorageConfiguration.getInstance().addListener(instance, StoredNodes.class);
		}
		return instance;
	}

	/**
	 * The id of this node, from the local configuration (0 when it has none).
	 */
	public static int getLocalNodeId() {
		// With no id configured this gives 0, and getLocalNode looks up node 0.
		return Configuration.getInstance().getInt(ID_KEY, 0);
	}

	public static int getCurrentNodeId() {
		return getLocalNodeId();
	}

	/**
	 * The code of this node in log lines: its id.
	 */
	public static String getNodeCode() {
		return Integer.toString(getLocalNodeId());
	}

	public static Node getCurrent() throws StorageException {
		return getInstance().getLocalNode();
	}

	public static void addListener(NodeChangeListener listener) {
		synchronized (listeners) {
			// Adding a listener that is already present (by equals) does nothing.
			if (!listeners.contains(listener))
				listeners.add(listener);
		}
	}

	public static void register(NodeChangeListener listener) {
		addListener(listener);
	}

	/**
	 * This node: the stored node with the local id, else one made from the local configuration.
	 */
	public Node getLocalNode() throws StorageException {
		int id = getLocalNodeId();
		Node node = getNode(id);
		if (node == null) {
			Configuration conf = Configuration.getInstance();
			node = new Node(id, conf.getInt("com.lanlenix.core.node.type", 4),
					conf.getText("com.lanlenix.core.node.host", "127.0.0.1"),
					conf.getInt("com.lanlenix.core.node.port", 0));
		}
		return node;
	}

	public Node getCurrentNode() throws StorageException {
		return getLocalNode();
	}

	/**
	 * The stored node with the id, or null.
	 */
	public synchronized Node getNode(int id) throws StorageException {
		load();
		return table.get(id);
	}

	public synchronized Enumeration getNodes() throws StorageException {
		load();
		// Callers enumerate a clone, not the live table.
		return ((NodeTable) table.clone()).elements();
	}

	public Enumeration nodes() throws StorageException {
		return getNodes();
	}

	/**
	 * The stored nodes of the type.
	 */
	public Collection getNodes(int type) throws StorageException {
		Vector result = new Vector();
		for (Enumeration e = getNodes(); e.hasMoreElements();) {
			Node node = (Node) e.nextElement();
			if (node.getType() == type)
				result.add(node);
		}
		return result;
	}

	/**
	 * Stores the node, replacing the one with its id. The store tells reload(), which takes the
	 * change into the table and tells the listeners.
	 */
	public synchronized void storeNode(Node node) throws StorageException {
		StoredNodes stored = loadStored();
		// A clone is stored, so the caller's later changes to its node do not reach the stored
		// entity.
		stored.mNodes.put(Integer.valueOf(node.getId()), node.clone());
		// The in-memory table is not changed here. It changes only when the store calls reload.
		stored.persist();
		log.messageSink.debug("Stored {0}", node);
	}

	/**
	 * Removes the node with the node's id.
	 */
	public synchronized void removeNode(Node node) throws StorageException {
		StoredNodes stored = loadStored();
		// An unknown id persists nothing and logs nothing.
		if (stored.mNodes.remove(Integer.valueOf(node.getId())) == null)
			return;
		stored.persist();
		log.messageSink.debug("Removed {0}", node);
	}

	/**
	 * Reads the nodes again and tells the listeners of each node that changed.
	 */
	@Override
	public void reload() throws ConfigurationException {
		NodeTable oldTable;
		NodeTable newTable = new NodeTable(this);
		// The table is swapped under the lock, but listeners are called after it is released, so
		// the lock is not held during callbacks.
		synchronized (this) {
			try {
				// On a read failure the old table and the loaded flag stay as they were.
				newTable.putAll(loadStored().mNodes.elements());
			} catch (StorageException e) {
				throw new ConfigurationException("Cannot read the nodes: " + e.getMessage());
			}
			oldTable = table;
			table = newTable;
			loaded = true;
		}
		for (Enumeration e = newTable.elements(); e.hasMoreElements();) {
			Node node = (Node) e.nextElement();
			Node old = oldTable.get(node.getId());
			// A new node is reported with old set to null. Listeners get a clone, so they cannot
			// change the table's node.
			if (old == null || !old.isSameAs(node))
				fireNodeChanged(old, (Node) node.clone());
		}
		for (Enumeration e = oldTable.elements(); e.hasMoreElements();) {
			Node old = (Node) e.nextElement();
			// A removed node is reported with newNode set to null.
			if (newTable.get(old.getId()) == null)
				fireNodeChanged(old, null);
		}
	}

	@Override
	public void configurationChanged(ListenerBinding binding) throws ConfigurationException {
		reload();
	}

	private void load() throws StorageException {
		// loaded becomes true only after a full read, so a failed read is tried again on the next
		// call.
		if (loaded)
			return;
		// Cleared first, so a retry after a failed read starts from an empty table.
		table.clear();
		table.putAll(loadStored().mNodes.elements());
		loaded = true;
	}

	private StoredNodes loadStored() throws StorageException {
		StoredNodes stored = new StoredNodes();
		try {
			stored.save();
		} catch (StorageException e) {
			// code 3: nothing stored yet
			if (e.getErrorCode() != 3)
				throw e;
		}
		// Ensures callers always get a map, even when none was set.
		if (stored.mNodes == null)
			stored.mNodes = new Hashtable();
		return stored;
	}

	private static void fireNodeChanged(Node oldNode, Node newNode) {
		Object[] copy;
		synchronized (listeners) {
			// Listeners are called on a snapshot, so a callback may add listeners without
			// disturbing the loop and without the list being locked.
			copy = listeners.toArray();
		}
		for (int i = 0; i < copy.length; i++) {
			try {
				((NodeChangeListener) copy[i]).nodeChanged(oldNode, newNode);
			} catch (RuntimeException e) {
				// One failing listener does not stop the rest. Only RuntimeException is caught;
				// errors still propagate.
				log.messageSink.error("Node listener failed: {0}", e.getMessage());
			}
		}
	}
}
