package com.garlatec.h2a.util;

import com.garlatec.util.settings.IntegerSetting;
import com.garlatec.util.settings.SettingsHolder;
import com.garlatec.util.settings.StringSetting;

/**
 * Settings of a server node, read from its configuration file. The addresses are host:port.
 */
public final class NodeSettings implements SettingsHolder {

	/**
	 * Only holds setting constants.
	 */
	private NodeSettings() {
	}

	/**
	 * Host name the node advertises in RMI stubs; defaults to the local host name.
	 */
	public static final StringSetting HOST_NAME = new StringSetting("NODE_HOST_NAME");

	/**
	 * Addresses of the management server, SMC gateway, log server and traffic broker, each
	 * host:port with the port after the last colon.
	 */
	public static final StringSetting MGT_SERVER_ADDRESS = new StringSetting("MGT_SERVER_ADDRESS");

	public static final StringSetting SMC_GATEWAY_ADDRESS = new StringSetting("SMC_GATEWAY_ADDRESS");

	public static final StringSetting LOG_SERVER_ADDRESS = new StringSetting("LOG_SERVER_ADDRESS");

	public static final StringSetting TRAFFIC_BROKER_ADDRESS = new StringSetting("TRAFFIC_BROKER_ADDRESS");

	/**
	 * Milliseconds between two checks of the management connection.
	 */
	public static final IntegerSetting MGT_CHECK_INTERVAL = new IntegerSetting("MGT_CHECK_INTERVAL", 5000);

	/**
	 * Milliseconds between two refreshes of the element cache.
	 */
	public static final IntegerSetting CACHE_REFRESH_INTERVAL = new IntegerSetting("CACHE_REFRESH_INTERVAL", 300000);
}
