/*
 * One outgoing message: destination address, body text and extra properties.
 */
package com.lanlenix.core.connector;

import com.lanlenix.core.util.SettingsMap;

public class MessageRequest {
	private SettingsMap properties = new SettingsMap();
	private String body;
	private String destination;

	/**
	 * Shared static counter read by AbstractConnector and ConnectorException;
	 * ConnectorException.toString can increment it.
	 */
	public static int counter;

	public SettingsMap getProperties() {
		return properties;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getBody() {
		return body;
	}
}
