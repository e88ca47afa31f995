package com.lanlenix.core.linkcontrol;

/**
 * Each callback receives the node ID of the node that changed.
 */
public interface NodeEventListener {

	/** Invoked when a node's link has been upped */
	public void onLinkUp(int nodeId);

	/** Invoked when a node's link has been downed */
	public void onLinkDown(int nodeId);

	/** Invoked when a node is known to be lost entirely */
	public void onNodeLost(int nodeId);

}
