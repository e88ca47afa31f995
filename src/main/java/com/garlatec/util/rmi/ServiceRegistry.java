package com.garlatec.util.rmi;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import com.garlatec.util.exception.ServerException;

/**
 * An RMI registry of a node, on its own port, through the given socket factories. Services are
 * bound under their class's simple name. Remote services are exported on the registry's export
 * port (0 = any) unless already exported through another registry, whose stub is then bound too;
 * other services are only kept for local lookup.
 */
public final class ServiceRegistry {

	private static final Logger logger = Logger.getLogger("com.garlatec.util.rmi");

	private final String name;
	private final int port;
	private final RMIClientSocketFactory clientFactory;
	private final RMIServerSocketFactory serverFactory;
	private final Registry registry;
	private final Map<String, Object> services = new LinkedHashMap<String, Object>();
	private final List<Remote> exported = new ArrayList<Remote>();
	private int exportPort;

	public ServiceRegistry(String name, int port, RMIClientSocketFactory clientFactory, RMIServerSocketFactory serverFactory)
			throws RemoteException {
		this.name = name;
		this.port = port;
		this.clientFactory = clientFactory;
		this.serverFactory = serverFactory;
		// The registry listens on port until close unexports it.
		registry = LocateRegistry.createRegistry(port, clientFactory, serverFactory);
		logger.info("Registry " + name + " listening on port " + port);
	}

	public String getName() {
		return name;
	}

	public int getPort() {
		return port;
	}

	/**
	 * Read at register time, so only services registered afterwards are exported on the new port.
	 */
	public synchronized void setExportPort(int exportPort) {
		this.exportPort = exportPort;
	}

	public synchronized void register(Object service) throws ServerException {
		// Two classes with the same simple name in different packages replace each other's binding
		// and entry.
		String serviceName = service.getClass().getSimpleName();
		try {
			if (service instanceof Remote) {
				Remote remote = (Remote) service;
				Remote stub;
				try {
					// toStub throws NoSuchObjectException for an object not yet exported; such
					// objects are exported here and remembered so close can unexport them.
					stub = RemoteObject.toStub(remote);
				} catch (NoSuchObjectException notExported) {
					stub = UnicastRemoteObject.exportObject(remote, exportPort, clientFactory, serverFactory);
					exported.add(remote);
				}
				// If rebind fails after the export, the object is already in exported, so close
				// still unexports it.
				registry.rebind(serviceName, stub);
			}
			services.put(serviceName, service);
		} catch (RemoteException e) {
			throw new ServerException("Failed to register " + serviceName + " in registry " + name, e);
		}
	}

	/**
	 * The service registered under the name in this process, or null.
	 */
	public synchronized Object lookup(String serviceName) {
		// Local only: the RMI registry is not asked, and services that are not remote are found
		// here too.
		return services.get(serviceName);
	}

	/**
	 * Unexports the services this registry exported and the registry itself.
	 */
	public synchronized void close() {
		for (Remote remote : exported) {
			try {
				// Force true ends calls in progress; objects exported through another registry are
				// left to it.
				UnicastRemoteObject.unexportObject(remote, true);
			} catch (NoSuchObjectException e) {
				// already gone
			}
		}
		exported.clear();
		services.clear();
		try {
			UnicastRemoteObject.unexportObject(registry, true);
		} catch (NoSuchObjectException e) {
			// already gone
		}
	}
}
