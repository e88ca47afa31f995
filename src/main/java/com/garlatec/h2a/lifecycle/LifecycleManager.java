package com.garlatec.h2a.lifecycle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * The node's lifecycle. resume() starts it once: server listeners get onStartup, then lifecycle
 * listeners onStart, in the order they were added. stop() ends it in reverse order. A listener
 * added while the lifecycle runs is started at once. A failing listener is logged and does not
 * stop the others.
 */
public final class LifecycleManager implements LifecycleNotifier {

	private static final Logger logger = Logger.getLogger("com.garlatec.h2a.lifecycle");

	private static final LifecycleManager instance = new LifecycleManager();

	/**
	 * The for-each loops in resume() walk a snapshot. A listener added from inside a callback is
	 * started by addListener alone, never twice.
	 */
	private final List<ServerListener> serverListeners = new CopyOnWriteArrayList<ServerListener>();
	private final List<LifecycleListener> lifecycleListeners = new CopyOnWriteArrayList<LifecycleListener>();
	/**
	 * Only read and written inside synchronized methods, so it needs no volatile.
	 */
	private boolean started;

	private LifecycleManager() {
	}

	public static LifecycleManager getInstance() {
		return instance;
	}

	public synchronized void addListener(ServerListener listener) {
		serverListeners.add(listener);
		// A late server listener gets onStartup after the lifecycle listeners have already
		// started, unlike the order in resume().
		if (started) {
			startup(listener);
		}
	}

	/**
	 * Removing a listener does not call onShutdown or onStop.
	 */
	public synchronized void removeListener(ServerListener listener) {
		serverListeners.remove(listener);
	}

	public synchronized void addListener(LifecycleListener listener) {
		lifecycleListeners.add(listener);
		if (started) {
			start(listener);
		}
	}

	public synchronized void removeListener(LifecycleListener listener) {
		lifecycleListeners.remove(listener);
	}

	public synchronized boolean isStarted() {
		return started;
	}

	public synchronized void resume() {
		if (started) {
			return;
		}
		// Set before the listeners run, so a listener added during resume() is started immediately
		// by addListener.
		started = true;
		for (ServerListener listener : serverListeners) {
			startup(listener);
		}
		for (LifecycleListener listener : lifecycleListeners) {
			start(listener);
		}
	}

	public synchronized void stop() {
		if (!started) {
			return;
		}
		// Cleared first, so a listener added while stopping is not started.
		started = false;
		// Stops in the reverse of the order the listeners were added.
		for (int i = lifecycleListeners.size() - 1; i >= 0; i--) {
			try {
				lifecycleListeners.get(i).onStop();
			} catch (RuntimeException e) {
				logger.error("Lifecycle listener failed to stop: " + lifecycleListeners.get(i), e);
			}
		}
		for (int i = serverListeners.size() - 1; i >= 0; i--) {
			try {
				serverListeners.get(i).onShutdown();
			} catch (RuntimeException e) {
				logger.error("Server listener failed to shut down: " + serverListeners.get(i), e);
			}
		}
	}

	private static void startup(ServerListener listener) {
		try {
			listener.onStartup();
		} catch (RuntimeException e) {
			logger.error("Server listener failed to start up: " + listener, e);
		}
	}

	private static void start(LifecycleListener listener) {
		try {
			listener.onStart();
		} catch (RuntimeException e) {
			logger.error("Lifecycle listener failed to start: " + listener, e);
		}
	}
}
