package com.garlatec.authserver.setup;

/**
 * First step of the server start-up: starts the embedded directory server of
 * AuthServerConfiguration.SERVER_ROOT.
 */
public final class AuthServerInitializer {

	public AuthServerInitializer() {
	}

	public void start() throws Exception {
		// Exceptions from the embedded server reach the caller unchanged.
		EmbeddedServer.getInstance().start();
	}
}
