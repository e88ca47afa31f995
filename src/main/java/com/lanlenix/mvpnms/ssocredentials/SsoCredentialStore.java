/*
 * Keeps SSO credentials on a user's session as an object keyed by the SSO domain id. The writers
 * follow one order: look the session up, return early if it is unknown, check it out, change the
 * object, then in finally call releaseSession or deleteSession on a checked-out session and
 * release the manager. getCredentials only reads, so it releases the manager right after the
 * lookup and wraps any cached AttributeList in a new SSOReply.
 */
package com.lanlenix.mvpnms.ssocredentials;

import com.lanlenix.core.linkcontrol.AttributeList;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.session.Session2;
import com.lanlenix.core.session.SessionManager;
import com.lanlenix.core.session.SessionManager2;
import com.lanlenix.mvpnms.controller.sso.SSODomain;
import com.lanlenix.mvpnms.controller.sso.SSOReply;

final class SsoCredentialStore {

	private static final CoreLogger logger = new CoreLogger();

	static void storeCredentials(SSODomain domain, String key, SSOReply reply) {
		SessionManager2 sm = SessionManager.getInstance().acquireManager();
		Session2 session = sm.getSession(key);
		boolean checkedOut = false;
		try {
			if (session == null) {
				logger.log.info("Unable to check out session.");
				return;
			}

			logger.log.info("Storing SSO credentials on session.");
			session = sm.checkOutSession(key);
			if (session == null) {
				logger.log.warn("Failed to store SSO domain key on session, check-out failure on session {0}", key);
				return;
			}
			checkedOut = true;

			session.putObject(domain.getId(), reply.getCredentials());
		} finally {
			if (checkedOut) {
				sm.releaseSession(session);
			}
			SessionManager.getInstance().releaseManager(sm);
		}
	}

	/**
	 * Returns null when the session is unknown or holds nothing for this domain.
	 */
	static SSOReply getCredentials(SSODomain domain, String key) {
		SessionManager2 sm = SessionManager.getInstance().acquireManager();
		Session2 session = sm.getSession(key);
		SessionManager.getInstance().releaseManager(sm);

		if (session == null) {
			logger.trace("Unable to get session.");
			return null;
		}

		AttributeList cache = session.getObject(domain.getId());
		logger.trace("Getting SSO credentials on session.");
		if (cache == null) {
			logger.trace("Had no cached data.");
			return null;
		}
		return new SSOReply(cache);
	}

	static void clearCredentials(SSODomain domain, String key) {
		SessionManager2 sm = SessionManager.getInstance().acquireManager();
		Session2 session = sm.getSession(key);
		boolean checkedOut = false;
		try {
			if (session == null) {
				logger.trace("Unable to clear session.");
				return;
			}
			// Clearing a domain that has no stored data returns before any check-out takes place.
			if (session.getObject(domain.getId()) == null) {
				logger.trace("Had no data in session.");
				return;
			}

			logger.trace("Clearing SSO credentials on session.");
			session = sm.checkOutSession(session.getSessionKey());
			if (session == null) {
				logger.log.warn("Failed to clear SSO domain key from session, check-out failure on session {0}", key);
				return;
			}
			checkedOut = true;
			session.removeObject(domain.getId());
		} finally {
			if (checkedOut) {
				sm.deleteSession(session.getSessionKey());
			}
			SessionManager.getInstance().releaseManager(sm);
		}
	}

}
