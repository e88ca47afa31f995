package com.garlatec.alerter.trafficbroker.client;

import com.garlatec.h2a.util.LineConnection;
import com.garlatec.h2a.util.NodeSettings;
import com.garlatec.util.shutdown.ShutdownHandler;
import com.garlatec.util.shutdown.ShutdownManager;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * The node's link to the traffic broker (TRAFFIC_BROKER_ADDRESS), which collects traffic
 * records. resume() connects it and has it closed at shutdown; without the setting no traffic is
 * forwarded.
 */
public final class TrafficBrokerClient implements ShutdownHandler {

	private static final Logger logger = Logger.getLogger("com.garlatec.alerter.trafficbroker");

	private static final TrafficBrokerClient instance = new TrafficBrokerClient();

	private LineConnection connection;
	private boolean registered;

	private TrafficBrokerClient() {
	}

	public static TrafficBrokerClient getInstance() {
		return instance;
	}

	public synchronized void resume() {
		String address = NodeSettings.TRAFFIC_BROKER_ADDRESS.getValue(null);
		// Without an address nothing connects, and send keeps returning false until a later resume
		// finds one.
		if (address == null) {
			logger.info("No traffic broker configured (" + NodeSettings.TRAFFIC_BROKER_ADDRESS + ").");
			return;
		}
		// A repeated resume keeps the open connection rather than opening a second one.
		if (isConnected()) {
			return;
		}
		try {
			connection = new LineConnection(address, "HELLO");
			// Registers with the shutdown manager only once, however often the link reconnects.
			// Shutdown clears the flag, so a resume after it registers again.
			if (!registered) {
				ShutdownManager.getInstance().register(this);
				registered = true;
			}
			logger.info("Connected to the traffic broker " + address);
		} catch (IOException e) {
			// A failed connect is only logged. The connection stays unusable, so send returns
			// false until a later resume succeeds.
			logger.error("Failed to connect to the traffic broker " + address, e);
		}
	}

	public synchronized boolean isConnected() {
		return connection != null && !connection.isClosed();
	}

	/**
	 * Sends one traffic record; false when it could not be sent.
	 */
	public synchronized boolean send(String record) {
		if (!isConnected()) {
			return false;
		}
		try {
			connection.request("TRAFFIC " + record);
			return true;
		} catch (IOException e) {
			// A failed request drops the connection, so later sends return false until resume
			// reconnects.
			logger.warn("Traffic broker connection lost.", e);
			close();
			return false;
		}
	}

	public synchronized void shutdown() {
		registered = false;
		close();
	}

	/**
	 * Called with the instance lock held. It does nothing when no connection is held, so it may
	 * run twice.
	 */
	private void close() {
		if (connection != null) {
			connection.close();
			connection = null;
		}
	}
}
