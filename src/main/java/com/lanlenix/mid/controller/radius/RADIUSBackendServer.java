package com.lanlenix.mid.controller.radius;

import com.lanlenix.core.storage.NameProvider;
import com.lanlenix.core.storage.SuperStorageEntity;

/**
 * A class containing the information about a specific RADIUS server. This class
 * is used when communication with a given server is going to take place.
 */
public class RADIUSBackendServer extends SuperStorageEntity implements NameProvider {
	
	/**
	 * The host value used as address and/or name of the server.
	 */
	private String mHost;

	/**
	 * The port used for communication with the server.
	 */
	private int mPort = 1812;
	
	/**
	 * The shared secret that is used for encryption to identify us as a client.
	 */
	private String mSharedSecret;

	/**
	 * The current timeout value of RADIUS requests to this server. This value
	 * can be changed in order to set a new timeout for new requests to this
	 * server.
	 */
	private int mTimeout = 5000;
	
	/**
	 * Retrieves the host of this server.
	 * 
	 * @return The host as an address or name.
	 */
	public String getHost() {
		return mHost;
	}
	
	
	/**
	 * Sets the host of this server by the input data.
	 * 
	 * @param host The host as an address or name.
	 */
	public void setHost(String host) {
		mHost = host;
	}

	/**
	 * Gets the port used for communication with this server.
	 * 
	 * @return The port number used for communication with the server.
	 */
	public int getPort() {
		return mPort;
	}

	/**
	 * Sets a new port for this server for communication use.
	 * 
	 * @param port The port number used for communication with the server.
	 */
	public void setPort(int port) {
		mPort = port;
	}
	
	/**
	 * Retrieves the shared secret used for communication with this server.
	 * 
	 * @return The shared secret.
	 */
	public String getSharedSecret() {
		return mSharedSecret;
	}
	
	/**
	 * Sets a new shared secret value for this server.
	 * 
	 * @param value The new shared secret.
	 */
	public void setSharedSecret(String value) {
		mSharedSecret = value;
	}
	
	/**
	 * Gets the timeout value in millisecond used for the sent RADIUS requests to
	 * this server.
	 * 
	 * @return The number of milliseconds used for timeout.
	 */
	public int getTimeout() {
		return mTimeout;
	}

	/**
	 * Sets a new timeout value in millisecond for this specific RADIUS server.
	 * 
	 * @param timeout The number of milliseconds that set the wait time until a
	 * timeout occurs.
	 */
	public void setTimeout(int timeout) {
		mTimeout = timeout;
	}

	/**
	 * For type 1 the shared secret field name is reported; every other type reports no fields.
	 */
	@Override
	public String[] getNames(int type) {
		switch (type) {
		case 1:
			return new String[] { "mSharedSecret" };
		default:
			return new String[] {};
		}
	}
}
