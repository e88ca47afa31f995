/*
 * Contract for a message-sending protocol: start hands over configuration, logger and callback,
 * and send delivers one request. The flags report retry, asynchronous and persistent behaviour.
 */
package com.lanlenix.core.connector;

public interface Connector {
	public String getProtocolName();

	public void start(ConnectorConfig config, ConnectorLogger logger, ConnectorCallback callback)
			throws ConnectorException;

	public void send(MessageRequest messageRequest) throws ConnectorException;

	public boolean isRetryable();

	public void disconnect() throws ConnectorException;

	public void flush() throws ConnectorException;

	public boolean isAsynchronous();

	public boolean isPersistent();
}
