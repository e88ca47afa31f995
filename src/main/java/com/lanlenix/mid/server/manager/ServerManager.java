package com.lanlenix.mid.server.manager;

/**
 * Singleton for the authentication service's server side; the start class creates it once while
 * bringing up the standard services.
 */
public final class ServerManager
{
	private static ServerManager instance;

	private ServerManager()
	{
	}

	/**
	 * @return the one instance, created on first use
	 */
	public static synchronized ServerManager getInstance()
	{
		// The method is synchronized, so two first callers cannot create two instances.
		if (instance == null) {
			instance = new ServerManager();
		}
		return instance;
	}
}
