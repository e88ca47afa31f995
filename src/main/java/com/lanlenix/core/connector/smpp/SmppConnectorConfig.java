package com.lanlenix.core.connector.smpp;

import com.lanlenix.core.connector.ConnectorConfig;

/**
 * Connector settings with the SMPP defaults: name "SMPP", port 2775, automatic encoding.
 */
public class SmppConnectorConfig extends ConnectorConfig {
	public static final String DEFAULT_NAME = "SMPP";
	public static final int DEFAULT_PORT = 2775;

	public SmppConnectorConfig() {
		// The name comes from getDefaultName, so a subclass overriding it changes the default.
		setName(getDefaultName());
		setPort(DEFAULT_PORT);
		setEncoding(ENCODING_AUTO);
	}

	public String getDefaultName() {
		return DEFAULT_NAME;
	}
}
