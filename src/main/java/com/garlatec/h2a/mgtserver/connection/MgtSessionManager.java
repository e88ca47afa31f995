package com.garlatec.h2a.mgtserver.connection;

import com.garlatec.h2a.util.LineConnection;
import com.garlatec.h2a.util.NodeSettings;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Holds the node's session with the management server (MGT_SERVER_ADDRESS). The connection
 * monitor opens it; once the node has resumed, the management server is told it may open
 * administration sessions on the node.
 */
public final class MgtSessionManager {

	private static final Logger logger = Logger.getLogger("com.garlatec.h2a.mgtserver.connection");

	private static final MgtSessionManager instance = new MgtSessionManager();

	private LineConnection connection;
	private boolean resumed;

	private MgtSessionManager() {
	}

	public static MgtSessionManager getInstance() {
		return instance;
	}

	/**
	 * Opens the session with the given hello line, closing any earlier one.
	 */
	public synchronized void open(String hello) throws IOException {
		// Closing first also clears resumed, so each new session must send its own RESUME.
		close();
		connection = new LineConnection(NodeSettings.MGT_SERVER_ADDRESS.getValue(null), hello);
	}

	public synchronized boolean isOpen() {
		return connection != null && !connection.isClosed();
	}

	/**
	 * Sends one line and returns the reply; a failed request closes the session.
	 */
	public synchronized String request(String line) throws IOException {
		if (!isOpen()) {
			throw new IOException("No management server session");
		}
		try {
			return connection.request(line);
		} catch (IOException e) {
			// Closing makes isOpen() and isResumed() false, so the next resume() sends RESUME
			// again on a new session.
			close();
			throw e;
		}
	}

	/**
	 * Tells the management server the node takes administration sessions; once per session.
	 */
	public synchronized void resume() {
		if (isResumed()) {
			return;
		}
		try {
			request("RESUME");
			// Set only after the request returns; a failure is logged, not thrown, and leaves the
			// node not resumed.
			resumed = true;
		} catch (IOException e) {
			logger.error("Failed to resume the management session.", e);
		}
	}

	public synchronized boolean isResumed() {
		return resumed && isOpen();
	}

	public synchronized void close() {
		resumed = false;
		if (connection != null) {
			connection.close();
			connection = null;
		}
	}
}
