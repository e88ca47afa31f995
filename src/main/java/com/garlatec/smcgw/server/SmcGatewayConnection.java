package com.garlatec.smcgw.server;

import com.garlatec.h2a.util.LineConnection;
import com.garlatec.util.exception.ServerException;

import java.io.IOException;

/**
 * The node's connection to the SMC gateway, which relays between the management server and
 * nodes it cannot reach directly.
 */
public final class SmcGatewayConnection {

	private final LineConnection connection;

	/**
	 * Connects at once. A null address, or a failed connect with its cause kept, is reported as
	 * ServerException.
	 */
	public SmcGatewayConnection(String address) throws ServerException {
		if (address == null) {
			throw new ServerException("No SMC gateway address configured (SMC_GATEWAY_ADDRESS).");
		}
		try {
			connection = new LineConnection(address, "HELLO");
		} catch (IOException e) {
			throw new ServerException("Failed to connect to the SMC gateway " + address, e);
		}
	}

	public String relay(String request) throws IOException {
		return connection.request("RELAY " + request);
	}

	public boolean isOpen() {
		return !connection.isClosed();
	}

	public void close() {
		connection.close();
	}
}
