package com.garlatec.util.events;

import com.garlatec.util.event.Event;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote view of a node's event dispatcher: an event sent from another process is dispatched
 * to the node's handlers.
 */
public interface EventDispatcherRemote extends Remote {

	/**
	 * The event travels serialized; RemoteException reports transport failures.
	 */
	void dispatch(Event event) throws RemoteException;
}
