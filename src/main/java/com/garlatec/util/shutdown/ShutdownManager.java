package com.garlatec.util.shutdown;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Shuts down the registered handlers, last registered first, when the process ends (a JVM
 * shutdown hook, so SIGTERM and System.exit included) or when shutdown() is called. Each handler
 * runs once; a failing one is logged and the others still run.
 */
public final class ShutdownManager {

	private static final Logger logger = Logger.getLogger("com.garlatec.util.shutdown");

	private static final ShutdownManager instance = new ShutdownManager();

	private final List<ShutdownHandler> handlers = new ArrayList<ShutdownHandler>();
	private boolean hookInstalled;

	private ShutdownManager() {
	}

	public static ShutdownManager getInstance() {
		return instance;
	}

	public synchronized void register(ShutdownHandler handler) {
		// The hook is added on the first register only; that one hook serves all handlers.
		if (!hookInstalled) {
			Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
				public void run() {
					shutdown();
				}
			}, "ShutdownManager"));
			hookInstalled = true;
		}
		handlers.add(handler);
	}

	public void shutdown() {
		while (true) {
			ShutdownHandler handler;
			synchronized (this) {
				if (handlers.isEmpty()) {
					return;
				}
				// Taken under the lock but run outside it, so the hook and an explicit caller
				// never take the same entry, and a handler may register more.
				handler = handlers.remove(handlers.size() - 1);
			}
			try {
				handler.shutdown();
			} catch (RuntimeException e) {
				logger.error("Shutdown of " + handler + " failed.", e);
			}
		}
	}
}
