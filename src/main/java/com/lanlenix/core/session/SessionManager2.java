/*
 * Forwards session requests to a SessionStore, partly as coded messages through the Channel2 base
 * (ADD, LOOKUP, REMOVE, CHECK_IN, REPORT) and partly by direct calls on the store. Check-out has
 * two steps: the store checks the session out to this manager, then the caller waits up to thirty
 * seconds on the session's semaphore before a fresh lookup returns it. deleteSession sends a
 * check-in and releases that semaphore, and releaseSession goes through deleteSession.
 */
package com.lanlenix.core.session;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.sync.Channel2;

import java.io.PrintWriter;
import java.util.Enumeration;

/**
 * Routes session operations to the store as numbered messages; every public method is synchronized
 * on the manager, except that checkOutSession waits for the session lock outside it.
 */
public class SessionManager2 extends Channel2 {
        private static CoreLogger logger = new CoreLogger();
	private SessionStore store = null;

	SessionManager2(SessionStore store) {
		this.store = store;
	}

	public synchronized void addSession(Session2 session) {
		sendAndReceive(store, LocalSessionStore.ADD, session);
	}

	/**
	 * Removes only after a lookup finds the session, using a one-way send for REMOVE; the result
	 * says whether it was found.
	 */
	public synchronized boolean removeSession(String sessionId) {
		Session2 s = (Session2) sendAndReceive(store, LocalSessionStore.LOOKUP, sessionId);
		if (s != null) {
			send(store, LocalSessionStore.REMOVE, sessionId);
			return true;
		}
		return false;
	}

	public synchronized Session2 getSession(String sessionId) {
		return store.checkOutSession(sessionId, this);
	}

	/**
	 * When the store check-out yields null, no wait happens and the result is whatever LOOKUP
	 * returns.
	 */
	public Session2 checkOutSession(String sessionId) {
		Session2 s = getSession(sessionId);
		if (s != null) {
			try {
				// Waits up to 30000 ms; a timeout or an interrupt is logged and yields null.
				if (!s.awaitLock(30000L)) {
                                        logger.messageSink.log("A session check-out timed out. Session id: {0}. Another thread is holding the exclusive lock.", new Object[]{sessionId});
					return null;
				}
			} catch (InterruptedException e) {
                                logger.messageSink.error("A session check-out failed. Session id: {0}. Thread interrupted.", sessionId, e);
				return null;
			}
		}
		// The manager's monitor is taken only after the wait, so other synchronized calls are not
		// blocked while a caller waits for the semaphore.
		synchronized (this) {
			return (Session2) sendAndReceive(store, LocalSessionStore.LOOKUP, sessionId);
		}
	}

	/**
	 * Sends a check-in first, then fetches the session through the store's checkOutSession and, if
	 * one comes back, releases its semaphore.
	 */
	public synchronized void deleteSession(String sessionId) {
		sendAndReceive(store, LocalSessionStore.CHECK_IN, sessionId);
		Session2 session = getSession(sessionId);
		if (session != null)
			session.release();
	}

	public synchronized void releaseSession(Session2 session) {
		deleteSession(session.getSessionKey());
	}

	public synchronized String generateKey() {
		return store.createSessionKey();
	}

	/**
	 * Only builds the session; addSession is what puts it into the store.
	 */
	public synchronized Session2 createSession() {
		String key = store.createSessionKey();
		if (key != null) {
			return new Session2(key);
		}
		return null;
	}

	public synchronized Enumeration findSessions(String filter) {
		return store.findSessions(filter);
	}

	public synchronized Enumeration findSessionsByUser(String userId) {
		return store.findSessionsByUser(userId);
	}

	public synchronized Enumeration listSessions(int sessions) {
		return store.listSessions(sessions);
	}

	public synchronized void writeReport(PrintWriter pw) {
            sendAndReceive(store, LocalSessionStore.REPORT, pw);
	}
}
