package com.garlatec.h2a.log.logserver;

import com.garlatec.h2a.util.LineConnection;
import com.garlatec.h2a.util.NodeSettings;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * The node's link to its log server (LOG_SERVER_ADDRESS). resume() connects it; records sent
 * while it is not connected are dropped. Without the setting the node keeps its logs locally.
 */
public final class LogServerManager {

	private static final Logger logger = Logger.getLogger("com.garlatec.h2a.log.logserver");

	private static final LogServerManager instance = new LogServerManager();

	private LineConnection connection;

	private LogServerManager() {
	}

	public static LogServerManager getInstance() {
		return instance;
	}

	public synchronized void resume() {
		String address = NodeSettings.LOG_SERVER_ADDRESS.getValue(null);
		// With no address, an existing connection is left as it is.
		if (address == null) {
			logger.info("No log server configured (" + NodeSettings.LOG_SERVER_ADDRESS + ").");
			return;
		}
		// Repeated calls keep the open connection rather than opening a second one.
		if (isConnected()) {
			return;
		}
		try {
			connection = new LineConnection(address, "HELLO");
			logger.info("Connected to the log server " + address);
		} catch (IOException e) {
			// The failure is only logged; send() returns false until a later resume() connects.
			logger.error("Failed to connect to the log server " + address, e);
		}
	}

	public synchronized boolean isConnected() {
		return connection != null && !connection.isClosed();
	}

	/**
	 * Sends one log record; false when it could not be sent.
	 */
	public synchronized boolean send(String record) {
		if (!isConnected()) {
			return false;
		}
		try {
			// Newlines become spaces so each record stays on one line, e.g. "a\nb" is sent as "LOG
			// a b".
			connection.request("LOG " + record.replace('\n', ' '));
			return true;
		} catch (IOException e) {
			logger.warn("Log server connection lost.", e);
			// After a failure no reconnect is attempted here; only resume() reconnects.
			suspend();
			return false;
		}
	}

	public synchronized void suspend() {
		if (connection != null) {
			connection.close();
			connection = null;
		}
	}
}
