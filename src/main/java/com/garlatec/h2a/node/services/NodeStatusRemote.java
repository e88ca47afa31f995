package com.garlatec.h2a.node.services;

import com.garlatec.h2a.node.status.NodeStatus;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote view of a node's status.
 */
public interface NodeStatusRemote extends Remote {

	/**
	 * Callers must handle RemoteException when the node cannot be reached.
	 */
	NodeStatus getStatus() throws RemoteException;
}
