package com.lanlenix.mvpnms.controller.authorization;

/**
 * Starts the authorization engine: registers a new AuthorizationServer as the local server of
 * the broker (kept apart from the engine, which needs no link).
 */
public class AuthorizationServerRegistration {

	public static AuthorizationServer register() {
		// Every call creates and registers a further server; the caller keeps the returned one.
		AuthorizationServer server = new AuthorizationServer();
		AuthorizationBroker.getInstance().registerServer(server);
		return server;
	}
}
