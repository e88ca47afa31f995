package com.lanlenix.core.session;

import com.lanlenix.core.storageconfiguration.ListenerBinding;
import com.lanlenix.core.sync.Channel2;
import com.lanlenix.core.sync.Endpoint;

import java.io.PrintWriter;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Session store held in this node's memory. Messages from a SessionManager2 are handled in the
 * sender's thread as they are queued: 2 adds a session, 3 removes it, 5 looks it up, 6 checks it
 * in for the sender and 13 writes the HTML report. Every code except 3 is answered, because the
 * manager waits for a reply only after sendAndReceive.
 */
public class LocalSessionStore extends Channel2 implements SessionStore {
	static final int ADD = 2;
	static final int REMOVE = 3;
	static final int LOOKUP = 5;
	static final int CHECK_IN = 6;
	static final int REPORT = 13;

	/**
	 * 36 characters in 12 positions give 36^12, about 4.7e18 keys.
	 */
	private static final char[] KEY_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789".toCharArray();

	/**
	 * Fits the SESSION_KEY column of STA_PS_SESSION.
	 */
	private static final int KEY_LENGTH = 12;

	private final SessionTable sessions = new SessionTable();

	private final SecureRandom random = new SecureRandom();

	private SessionManager2 manager;

	@Override
	public synchronized void enqueue(Endpoint sender, int code, Object payload) {
		Object reply = null;
		switch (code) {
		case ADD:
			addSession((Session2) payload);
			break;
		case REMOVE:
			sessions.remove((String) payload);
			// REMOVE is not answered, and its sender does not wait.
			return;
		case LOOKUP:
			reply = sessions.get((String) payload);
			break;
		case CHECK_IN:
			sessions.checkIn(sender, (String) payload);
			break;
		case REPORT:
			// The writer is flushed so the report is complete before the reply is sent.
			sessions.dump((PrintWriter) payload);
			((PrintWriter) payload).flush();
			break;
		default:
			// Unknown codes are still answered, with null.
			break;
		}
		replyTo(sender, reply);
	}

	public SessionManager2 getManager() {
		return manager;
	}

	public void setManager(SessionManager2 aManager) {
		manager = aManager;
	}

	public int getSessionCount() {
		return sessions.count();
	}

	/**
	 * A random key that no stored session uses yet.
	 */
	public synchronized String createSessionKey() {
		String key;
		do {
			StringBuilder sb = new StringBuilder(KEY_LENGTH);
			for (int i = 0; i < KEY_LENGTH; i++) {
				sb.append(KEY_CHARS[random.nextInt(KEY_CHARS.length)]);
			}
			key = sb.toString();
		} while (sessions.peek(key) != null);
		return key;
	}

	/**
	 * Checks the session in for whichever endpoint holds it.
	 */
	public synchronized void releaseSession(Session2 session) {
		// The endpoint is taken from the session, so the caller does not need to hold it.
		sessions.checkIn(session.getCheckedOutBy(), session.getSessionKey());
	}

	public synchronized void addSession(Session2 sdo) {
		sessions.add(sdo);
	}

	/**
	 * Sessions whose key contains the criteria text; null matches all.
	 */
	public synchronized Enumeration findSessions(String criteria) {
		Vector<Session2> found = new Vector<Session2>();
		for (Enumeration keys = sessions.keys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			// Matching is by substring, so an empty criteria also matches every key.
			if (criteria == null || key.indexOf(criteria) >= 0) {
				found.add(sessions.peek(key));
			}
		}
		// The result is a new vector, so later table changes do not alter it.
		return found.elements();
	}

	/**
	 * A session the endpoint holds already is given to it again: SessionManager2.getSession serves
	 * lookups this way, and releaseSession leaves the session with the manager.
	 */
	public synchronized Session2 checkOutSession(String sessionId, Endpoint requester) {
		// A null id returns null without touching the table.
		if (sessionId == null) {
			return null;
		}
		Session2 held = sessions.get(sessionId);
		if (held != null && held.isOwnedBy(requester) && held.isCheckedOut()) {
			return held;
		}
		// Every other case, including a session held by another endpoint, goes to the table's
		// checkOut.
		return sessions.checkOut(requester, sessionId);
	}

	/**
	 * At most count sessions, in table order.
	 */
	public synchronized Enumeration listSessions(int count) {
		Vector<Session2> found = new Vector<Session2>();
		// A count of 0 or less gives an empty result.
		for (Enumeration keys = sessions.keys(); keys.hasMoreElements() && found.size() < count;) {
			found.add(sessions.peek((String) keys.nextElement()));
		}
		return found.elements();
	}

	public synchronized Enumeration findSessionsByUser(String userId) {
		Vector<Session2> found = new Vector<Session2>();
		for (Enumeration keys = sessions.keys(); keys.hasMoreElements();) {
			Session2 session = sessions.peek((String) keys.nextElement());
			// A null userId matches nothing.
			if (session != null && userId != null && userId.equals(session.getUserId())) {
				found.add(session);
			}
		}
		return found.elements();
	}

	/**
	 * Sessions are kept only in memory, so there is nothing to read again.
	 */
	public void reload() {
	}

	public void configurationChanged(ListenerBinding binding) {
	}
}
