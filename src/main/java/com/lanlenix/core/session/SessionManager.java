package com.lanlenix.core.session;

import java.util.LinkedList;

/**
 * Pool of SessionManager2 instances over one session store. Callers check a manager out with
 * acquireManager and must give it back with releaseManager.
 */
public class SessionManager {
	private static SessionManager instance = null;

	private final SessionStore store;

	private final LinkedList<SessionManager2> idle = new LinkedList<SessionManager2>();

	private SessionManager(SessionStore store) {
		this.store = store;
	}

	/**
	 * Creates the pool over a store held in memory; later calls keep the existing pool.
	 */
	public static synchronized void initialize() {
		if (instance == null) {
			instance = new SessionManager(new LocalSessionStore());
		}
	}

	public static void startup() {
		initialize();
	}

	/**
	 * Drops the pool and its sessions; the next getInstance starts an empty one.
	 */
	public static synchronized void shutdown() {
		instance = null;
	}

	public static synchronized SessionManager getInstance() {
		// The pool is created on first use and again after a shutdown.
		initialize();
		return instance;
	}

	public SessionManager2 acquireManager() {
		synchronized (idle) {
			if (!idle.isEmpty()) {
				// Idle managers are handed out first in, first out.
				return idle.removeFirst();
			}
		}
		// There is no limit: a new manager is created whenever none is idle.
		SessionManager2 manager = new SessionManager2(store);
		synchronized (store) {
			// The first manager created becomes the store's manager, and later ones do not replace
			// it.
			if (store.getManager() == null) {
				store.setManager(manager);
			}
		}
		return manager;
	}

	/**
	 * A null manager, as left by a failed acquire, is ignored.
	 */
	public void releaseManager(SessionManager2 manager) {
		if (manager == null) {
			return;
		}
		synchronized (idle) {
			// A manager released twice is kept once, so it is not handed to two callers.
			if (!idle.contains(manager)) {
				idle.addLast(manager);
			}
		}
	}

	/**
	 * Puts the session into the store, replacing one with the same key.
	 */
	public void registerSession(Session2 session) {
		store.addSession(session);
	}
}
