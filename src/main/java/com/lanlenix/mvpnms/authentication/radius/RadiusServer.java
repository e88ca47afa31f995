/*
 * Describes one server to contact: its host name, port, shared secret and timeout. The host is
 * resolved to an address lazily on first use and then cached. The static helpers let other classes
 * in the package read these private values from a given instance.
 */
package com.lanlenix.mvpnms.authentication.radius;

import java.net.InetAddress;
import java.net.UnknownHostException;

class RadiusServer {

	/**
	 * The owning RADIUS object; resolveAddress writes its log messages through this object's
	 * logger.
	 */
	final RADIUS owner;
	private InetAddress address;
	private final String host,secret;
	private final int port,timeout;
	private final Object lock;

	public RadiusServer(RADIUS radius,String host, int port, String secret, int timeout) {
		address = null;
		lock = new Object();
		owner = radius;
		this.host=host;
		this.port = port;
		this.secret = secret;
		this.timeout = timeout;
	}

	/**
	 * Resolves the host once and caches the result, and the lock lets only one of several
	 * concurrent first callers do the lookup. When the lookup fails, null is returned and nothing
	 * is cached, so the next call tries again.
	 */
	private InetAddress resolveAddress() {
		if (address == null) {
			synchronized (lock) {
				// Check that another thread has not already resolved the host
				// while this thread was waiting for the lock
				if (address == null) {
					try {
						owner.logger.log.debug("getHostByName: " + host);			
						owner.logger.log.info("Authentication Mechanism authenticate: Retrieving host by name: " + host);
						address = InetAddress.getByName(host);
					} catch (UnknownHostException e) {
						address = null;
						owner.logger.log.info("Authentication Mechanism authenticate: Unable to \"get host by name\": " + host);			
					}
					owner.logger.log.debug("getHostByName returned " + address);
				}
			}
		}
		return address;
	}

	private int getPort() {
		return port;
	}

	private String getSecret() {
		return secret;
	}

	private int getTimeout() {
		return timeout;
	}

	public String getHost() {
		return host;
	}

	static InetAddress resolveAddressOf(RadiusServer server) {
		return server.resolveAddress();
	}

	static int portOf(RadiusServer server) {
		return server.getPort();
	}

	static String secretOf(RadiusServer server) {
		return server.getSecret();
	}

	static int timeoutOf(RadiusServer server) {
		return server.getTimeout();
	}
}
