package com.lanlenix.mid.server;

import com.garlatec.h2a.util.ServiceStatus;
import com.lanlenix.administrator.data.GlobalEntityUpgrader;
import com.lanlenix.core.controller.EntityRegistry;
import com.lanlenix.core.launcher.ServerBase;
import com.lanlenix.core.node.Node;
import com.lanlenix.core.node.NodeManager;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storageconfiguration.ConfigurationRegistry;

/**
 * The base of the authentication service's start class: ServerBase's start-up, with the entity
 * classes registered, the service's own modules started once the core is up and stopped before it
 * goes down.
 */
public abstract class AuthServerBase extends ServerBase
{
	/**
	 * Starts the service's modules and network listeners.
	 */
	protected abstract void startServices();

	/**
	 * Stops the service's modules; subclasses release theirs and then call this.
	 */
	public void stop()
	{
	}

	/**
	 * Registers the entity classes with the storage registry: the core's storage classes, the
	 * core controller's entities and the access-control entities.
	 */
	@Override
	protected void registerEntities() throws StorageException
	{
		// The instances are discarded. The constructors do the registering.
		new com.lanlenix.core.EntityRegistrar();
		new EntityRegistry();
		new com.lanlenix.mvpnms.controller.EntityRegistrar();
	}

	/**
	 * Brings the stored configuration to the running build's revision before the core reads it.
	 */
	@Override
	protected void checkStorageVersion() throws StorageException
	{
		try {
			GlobalEntityUpgrader.getInstance().upgradeFile(ConfigurationRegistry.getRootPath());
		}
		catch (StorageException e) {
			// Rethrown as it is, so it is not wrapped a second time.
			throw e;
		}
		catch (Throwable t) {
			// StorageException takes an Exception, so an Error or other non-Exception Throwable is
			// first wrapped in one.
			throw new StorageException(t instanceof Exception ? (Exception) t : new Exception(t), "Failed to upgrade the stored configuration");
		}
	}

	@Override
	protected void onStarted()
	{
		// Runs only once the core has started, so the modules can rely on it.
		startServices();
	}

	@Override
	protected void onStopping()
	{
		stop();
	}

	/**
	 * Prints the version and whether the server of this install runs: a running server listens for
	 * node links on its node's host and port.
	 */
	@Override
	protected void printStatus()
	{
		System.out.println(getProductName() + " " + getProductRelease() + " (build " + getProductBuild() + ")");
		boolean running = false;
		try {
			Node node = NodeManager.getCurrent();
			// A port of 0 or less means no listener, so the server counts as not running without
			// asking it.
			running = node.getPort() > 0 && ServiceStatus.isRunning(node.getHost(), node.getPort());
		}
		catch (StorageException e) {
			// no node settings: nothing to ask
		}
		// Also printed when the node settings cannot be read, because running stays false.
		System.out.println(getProductName() + (running ? " is running." : " is not running."));
	}
}
