package com.lanlenix.core.linkcontrol;

import com.lanlenix.core.config.Configuration;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storageconfiguration.StorageConfiguration;

/**
 *	This class represents the configurable
 * role of this node. 
 *
 */
public class NodeRole implements NodeEventListener {

	/** Symbolic constants for each configuration type */
	private static final int TYPE_PRIMARY = 1;

	private static final int TYPE_SECONDARY = 2;

	private static final int TYPE_CLIENT = 3;

	/**
	 * Indexed by type: 1 is PRIMARY, 2 is SECONDARY and 3 is CLIENT.
	 */
	public static final String[] TYPE_NAMES = {
			"UNKNOWN",
			"PRIMARY",
			"SECONDARY",
			"CLIENT"};

	/** Construction variables */
	private int type = TYPE_CLIENT;
	private int nodeId = 0;

	/** Log variable */
	private static final CoreLogger logger = new CoreLogger();

	/** Singleton design pattern */
	private static NodeRole instance = null;

	/** Whether this node is marked as primary */
	private static boolean primaryFlag = false;
	
	/**
	 *  Initializes the NodeRole object.
	 */
	private NodeRole() {
		// The primary flag is read only once, so markAsPrimary must run before the first
		// getInstance.
		if (isPrimary()) {
			this.type = TYPE_PRIMARY;
		}

		Configuration configuration = Configuration.getInstance();
		String idString = configuration.getText("com.lanlenix.core.id", "0");
		// Throws NumberFormatException if com.lanlenix.core.id is not an integer; the default is
		// 0.
		this.nodeId =  Integer.parseInt(idString);

		logger.log.info("I'm configuration type " + getTypeName());
		// make sure we get notified about node events
		PacketRouter.setInstance(this);
	}

	/**
	 *  Returns a handle to the singleton.
	 *
	 *@return    The instance value
	 */
	public static synchronized NodeRole getInstance() {
		if (instance == null) {
			instance = new NodeRole();
		}
		return instance;
	}

	/** Returns the configured type */
	public int getType() {
		return this.type;
	}

	/** Returns the configured type as a string */
	public String getTypeName() {
		return TYPE_NAMES[this.type];
	}

	/**
	 *  Gets the nodeId attribute of the NodeType object
	 *
	 * @return The nodeId value
	 */
	public int getNodeId() {
		return this.nodeId;
	}

	/** Invoked when a node's link has been upped */
	public void onLinkUp(int targetNodeId) {
		// Only a primary node announces itself, and never to its own ID.
		if (
				isPrimary() &&
				targetNodeId != this.nodeId) {
			logger.log.logFormatted("got a link-up with node ID {0}, notifying 'I am primary'",
					new Integer(targetNodeId));
			// tell this node that we're now primary
			Packet packet = new Packet(Packet.TYPE_0503);
			packet.appendAttribute(new LcpOption(22,
					targetNodeId));
			packet.appendAttribute(new LcpOption(63,
					this.nodeId));
			PacketRouter.getInstance().send(PacketRouter.getInstance(),
					4, packet);
		}
	}

	/** Invoked when a node's link has been downed */
	public void onLinkDown(int nodeId) {
		StorageConfiguration.getInstance().removeNode(nodeId);
	}

	/** Invoked when a node is known to be lost entirely */
	public void onNodeLost(int nodeId) {
		StorageConfiguration.getInstance().removeNode(nodeId);
	}

	/** Purges all content posted by the given node */
	public void purgeNode(int nodeId) {
		StorageConfiguration.getInstance().purgeNode(nodeId);
	}

	public void flushStorage(){
		StorageConfiguration.getInstance().flush();
	}

	
	/**
	 *  Returns whether this Core instance is marked as primary.
	 *
	 *@return    The primary flag.
	 */
	public static boolean isPrimary() {
		return primaryFlag;
	}

	
	/**
	 *  Sets/marks this Core as primary.
	 *
	 */
	public static void markAsPrimary() {
		// Takes effect on the node type only if called before the singleton is created.
		primaryFlag = true;
	}
	

	
	
}
