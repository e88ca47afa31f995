package com.garlatec.h2a.mgtserver.connection;

import com.garlatec.h2a.server.ServerStarter;
import com.garlatec.h2a.util.NodeSettings;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Keeps the node connected to the management server. Created once the node is initialised; its
 * thread opens the management session, resumes the server's connections on each new session,
 * checks the session every MGT_CHECK_INTERVAL ms and reconnects when it drops.
 */
public final class MgtConnectionMonitor implements Runnable {

	private static final Logger logger = Logger.getLogger("com.garlatec.h2a.mgtserver.connection");

	private static MgtConnectionMonitor current;

	private final ServerStarter server;
	private final Thread thread;
	private volatile boolean running = true;

	public MgtConnectionMonitor() {
		server = ServerStarter.getInstance();
		// Only one monitor runs at a time: a new one stops the previous thread before taking its
		// place.
		synchronized (MgtConnectionMonitor.class) {
			if (current != null) {
				current.stop();
			}
			current = this;
		}
		thread = new Thread(this, "MgtConnectionMonitor");
		// A daemon thread, so it does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Stops the running monitor, if any, drops the unsent events and closes the management session.
	 */
	public static void shutdown() {
		synchronized (MgtConnectionMonitor.class) {
			if (current != null) {
				current.stop();
				current = null;
			}
		}
		// Done after the monitor stops, so queued events are dropped rather than sent on a later
		// session.
		MgtEventQueue.getInstance().suspend();
		MgtEventQueue.getInstance().clear();
		MgtSessionManager.getInstance().close();
	}

	private void stop() {
		running = false;
		// The interrupt cuts the sleep short, so stopping does not wait a full check interval.
		thread.interrupt();
	}

	public void run() {
		// A failure is logged once per outage and reset after a successful connect, so a long
		// outage does not flood the log.
		boolean reported = false;
		while (running) {
			MgtSessionManager session = MgtSessionManager.getInstance();
			try {
				if (!session.isOpen()) {
					// The queue stays suspended while no session is open.
					MgtEventQueue.getInstance().suspend();
					session.open("HELLO " + server.getComponentId() + " " + server.getComponentType() + " " + server.getHostName());
					logger.info("Connected to the management server " + NodeSettings.MGT_SERVER_ADDRESS.getValue(null));
					server.resumeConnections();
					reported = false;
				} else {
					session.request("PING");
				}
			} catch (Exception e) {
				// A failure caused by stop() ends the loop without logging; shutdown() closes the
				// session.
				if (!running) {
					break;
				}
				// Closing the broken session makes the next round open a new one.
				session.close();
				if (!reported) {
					logger.error("Management server connection failed.", e);
					reported = true;
				}
			}
			try {
				// The interval is read on every round, so a change takes effect at the next wait.
				Thread.sleep(NodeSettings.MGT_CHECK_INTERVAL.intValue());
			} catch (InterruptedException e) {
				// stop() or next check
			}
		}
	}
}
