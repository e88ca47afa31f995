package com.garlatec.net.securesocket;

import java.io.IOException;
import java.net.ServerSocket;

import javax.net.ssl.SSLContext;

/**
 * Makes TLS server sockets with the node's SSL context and the given parameters.
 */
public final class SecureServerSocketFactory {

	private final SSLContext context;
	private final SecureSocketConfig config;

	public SecureServerSocketFactory(SSLContext context, SecureSocketConfig config) {
		this.context = context;
		this.config = config;
	}

	public ServerSocket createServerSocket(int port) throws IOException {
		// Parameters are applied before any accept, so no connection uses the factory defaults.
		return config.configure(context.getServerSocketFactory().createServerSocket(port));
	}
}
