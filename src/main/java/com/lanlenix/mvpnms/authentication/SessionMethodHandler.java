/*
 * Implements UsernameLockingService on top of the shared session manager. It keeps one
 * KeyValueList per session, stored as a resource named after this handler's method id. getUsername
 * creates and registers a new session and returns its key; findAccount reads the list, lockAccount
 * stores it and setUsername removes it. Each method acquires a SessionManager2 and releases it
 * before returning.
 */
package com.lanlenix.mvpnms.authentication;

import com.lanlenix.core.linkcontrol.KeyValueList;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.session.Session2;
import com.lanlenix.core.session.SessionManager;
import com.lanlenix.core.session.SessionManager2;

public class SessionMethodHandler implements UsernameLockingService {

	private static CoreLogger logger = new CoreLogger();

	/**
	 * Boxed once so that toString gives the resource name; for example, method id 7 stores under
	 * "7", and two handlers with the same id share one slot.
	 */
	private Integer methodId;

	public SessionMethodHandler(int methodid) {
		methodId = Integer.valueOf(methodid);
	}

	@Override
	public CoreLogger getLogger(Class which) {
		return new CoreLogger(which.getName());
	}

	@Override
	public String getUsername() {
		SessionManager2 sm = SessionManager.getInstance().acquireManager();
		// When createSession returns null, nothing is registered and null is returned.
		Session2 s = sm.createSession();
		String key = null;
		if (s != null) {
			key = s.getSessionKey();
			assert logger.debugMessage("Creating session (session id: " + key + ")");
			// The session is added to this manager and also registered with the SessionManager
			// singleton.
			sm.addSession(s);
			SessionManager.getInstance().registerSession(s);
		} else {
			logger.debugMessage("Failed creating session");
		}
		SessionManager.getInstance().releaseManager(sm);
		return key;
	}

	@Override
	public KeyValueList findAccount(String username) {
		if (username != null) {
			SessionManager2 sm = SessionManager.getInstance().acquireManager();
			Session2 s = sm.getSession(username);
			KeyValueList theData = null;
			if (s != null) {
				assert logger.debugMessage("Fetching sessiondata (session id: " + username + ")");
				// Null when the session exists but holds no list for this method id.
				theData = s.getResource(methodId.toString());
			} else {
				assert logger.debugMessage("Failed fetching sessiondata (unknown session id: " + username + ")");
			}
			SessionManager.getInstance().releaseManager(sm);
			return theData;
		}
		return null;
	}

	@Override
	public void lockAccount(KeyValueList keyvalues, String username) {
		if (username == null) {
			return;
		}
		SessionManager2 sm = SessionManager.getInstance().acquireManager();
		Session2 s = sm.getSession(username);
		// Records whether check-out succeeded, so the finally block calls deleteSession only for a
		// session this call checked out; the manager is released on every path, including the
		// early returns.
		boolean checkedOut = false;
		try {
			if (s == null) {
				assert logger.debugMessage("Failed storing sessiondata (unknown session id: " + username + ")");
				return;
			}
			// Running getSession first means an unknown id produces only a debug message, while a
			// failed check-out of a known session is logged as a warning.
			s = sm.checkOutSession(username);
			if (s == null) {
				logger.log.warn("Failed to set method data in session, check-out failure on session {0}", username);
				return;
			}
			checkedOut = true;
			assert logger.debugMessage("Storing sessiondata (session id: " + username + ")");
			s.putResource(methodId.toString(), keyvalues);
		} finally {
			if (checkedOut) {
				sm.deleteSession(username);
			}
			SessionManager.getInstance().releaseManager(sm);
		}
	}

	@Override
	public void setUsername(String username) {
		if (username == null) {
			return;
		}
		SessionManager2 sm = SessionManager.getInstance().acquireManager();
		Session2 s = sm.getSession(username);
		// Follows the same lookup, check-out and cleanup order as lockAccount, but removes the
		// method's resource instead of storing it.
		boolean checkedOut = false;
		try {
			if (s == null) {
				assert logger.debugMessage("Failed removing sessiondata (unknown session id: " + username + ")");
				return;
			}
			s = sm.checkOutSession(username);
			if (s == null) {
				logger.log.warn("Failed to remove method data from session, check-out failure on session {0}", username);
				return;
			}
			checkedOut = true;
			assert logger.debugMessage("Removing sessiondata (session id: " + username + ")");
			s.removeResource(methodId.toString());
		} finally {
			if (checkedOut) {
				sm.deleteSession(username);
			}
			SessionManager.getInstance().releaseManager(sm);
		}
	}
}
