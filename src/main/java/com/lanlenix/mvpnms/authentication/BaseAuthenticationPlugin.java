/*
 * Gives authentication mechanism handlers a shared base: initialize stores the mechanism
 * configuration and a UsernameLockingService, and the protected helpers read from those two
 * fields. Configuration lookups scan the configuration Vector and match keys case-insensitively.
 * Per-session data is a KeyValueList that is read through findAccount and written back whole
 * through lockAccount, so storeSessionAttribute rebuilds the list instead of editing it in place.
 * Static helpers go to the session manager and the user controller directly for user ids and user
 * attributes. initialize must run before any instance helper, because each of them dereferences
 * the stored fields.
 */
package com.lanlenix.mvpnms.authentication;

import com.lanlenix.core.controller.authentication.MechanismConfiguration;
import com.lanlenix.core.controller.user.UserController;
import com.lanlenix.core.linkcontrol.KeyValueList;
import com.lanlenix.core.linkcontrol.KeyValuePair;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.session.Session2;
import com.lanlenix.core.session.SessionManager;
import com.lanlenix.core.session.SessionManager2;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.util.encoding.base64.Base64Codec;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationParameters;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationRequest;

import java.util.Iterator;
import java.util.Vector;

public abstract class BaseAuthenticationPlugin implements MechanismHandler {

	protected static CoreLogger logger = new CoreLogger();

	// When set, the loops below stop after their first element.
	public static boolean singleIteration;

	private MechanismInfo mConfiguration;
	private UsernameLockingService mHandler;

	/**
	 * Always reports success; UsernamePasswordMechanism calls this first and then adds its own
	 * setup.
	 */
	@Override
	public boolean initialize(MechanismInfo configuration, UsernameLockingService handle) {
		mConfiguration = configuration;
		mHandler = handle;
		return true;
	}

	protected MechanismInfo getConfiguration() {
		return mConfiguration;
	}

	protected UsernameLockingService getHandler() {
		return mHandler;
	}

	/**
	 * Returns the keys in configuration order, keeping duplicates, or an empty Vector when the
	 * configuration has no entries.
	 */
	protected Vector getConfigurationKeys() {
		// The flag is read once, so the whole loop sees one value even if the static field changes
		// during the scan.
		boolean singleIteration = BaseAuthenticationPlugin.singleIteration;
		Vector response = new Vector();
		Vector configuration = mConfiguration.getConfigurations();
		if (configuration == null)
			return response;
		for (int i = 0; i < configuration.size(); i++) {
			MechanismConfiguration entry = (MechanismConfiguration) configuration.get(i);
			response.add(entry.getKey());
			if (singleIteration)
				break;
		}
		return response;
	}

	/**
	 * The first entry whose key equals attributeName ignoring case wins. For example, with keys
	 * "Host" then "host", a lookup of "HOST" returns the value of "Host". Returns null when
	 * nothing matches or when either input is null.
	 */
	protected String getConfigurationAttributeValue(String attributeName) {
		boolean singleIteration = BaseAuthenticationPlugin.singleIteration;
		Vector configuration = mConfiguration.getConfigurations();

		if (configuration == null || attributeName == null) {
			return null;
		}
		for (int i = 0; i < configuration.size(); i++) {
			MechanismConfiguration entry = (MechanismConfiguration) configuration.get(i);
			if (entry.getKey().equalsIgnoreCase(attributeName)) {
				return entry.getValue();
			}
			if (singleIteration)
				break;
		}
		return null;
	}

	/**
	 * Parameters are raw bytes and are decoded with the platform default charset; null means the
	 * request has no parameters or lacks this one.
	 */
	protected static String getRequestParameterValue(AuthenticationRequest request, String parameterName) {
		AuthenticationParameters aParameters = request.getParameters();
		if (aParameters == null || aParameters.size() == 0) {
			return null;
		}
		byte[] raw = aParameters.get(parameterName);
		if (raw == null) {
			return null;
		}
		return new String(raw);
	}

	/**
	 * Lists the keys of the session's KeyValueList as strings; the result is empty when the id is
	 * null or no list is stored.
	 */
	protected Vector getSessionValues(String sessionId) {
		boolean singleIteration = BaseAuthenticationPlugin.singleIteration;
		Vector response = new Vector();
		// Will return empty in case of none.
		if (sessionId == null) {
			return response;
		}
		KeyValueList entries = mHandler.findAccount(sessionId);
		if (entries == null) {
			return response;
		}
		Iterator it = entries.iterator();
		while (it.hasNext()) {
			KeyValuePair nextEntry = (KeyValuePair) it.next();
			response.add(nextEntry.getKey().toString());
			if (singleIteration)
				break;
		}
		return response;
	}

	/**
	 * Uses the same case-insensitive first-match rule as the configuration lookup, applied to the
	 * session's pairs, and converts the value with toString.
	 */
	protected String getSessionAttributeValue(String sessionId, String attributeName) {
		boolean singleIteration = BaseAuthenticationPlugin.singleIteration;
		if (sessionId == null || attributeName == null) {
			return null;
		}
		KeyValueList entries = mHandler.findAccount(sessionId);
		if (entries == null) {
			return null;
		}
		Iterator it = entries.iterator();
		while (it.hasNext()) {
			KeyValuePair nextEntry = (KeyValuePair) it.next();
			if (nextEntry.getKey().toString().equalsIgnoreCase(attributeName)) {
				return nextEntry.getValue().toString();
			}
			if (singleIteration)
				break;
		}
		return null;
	}

	/**
	 * Does nothing if any argument is null. The new pair replaces any existing pair with the same
	 * name (matched case-insensitively), and the whole list is written back.
	 */
	protected void storeSessionAttribute(String sessionId, String name, String value) {
		if (sessionId == null || name == null || value == null) {
			return;
		}
		KeyValueList entries = mHandler.findAccount(sessionId);
		if (entries == null) {
			entries = new KeyValueList();
		}
		// A fresh list is filled so the old list is never changed while it is being iterated. For
		// example, [User=a, mode=x] stored with name "user" and value b becomes [mode=x, user=b].
		KeyValueList updated = new KeyValueList();
		Iterator it = entries.iterator();
		while (it.hasNext()) {
			KeyValuePair nextEntry = (KeyValuePair) it.next();
			if (!nextEntry.getKey().toString().equalsIgnoreCase(name)) {
				updated.addEntry(nextEntry);
			}
		}
		// The new pair always goes last, so a replaced attribute moves to the end of the list.
		updated.addEntry(new KeyValuePair(name, value));
		// The updated list only takes effect once it is written back here.
		mHandler.lockAccount(updated, sessionId);
	}

	protected void removeSession(String sessionId) {
		mHandler.setUsername(sessionId);
	}

	protected String getSessionId() {
		return mHandler.getUsername();
	}

	/**
	 * Returns the user id held by the session, or null for a null id or an unknown session; the
	 * manager is acquired before the lookup and released after it.
	 */
	protected static String lookupSessionValue(String sessionId) {
		if (sessionId == null) {
			return null;
		}
		SessionManager2 sm = SessionManager.getInstance().acquireManager();
		Session2 session = sm.getSession(sessionId);
		String userId = null;
		if (session != null) {
			userId = session.getUserId();
		}
		SessionManager.getInstance().releaseManager(sm);
		return userId;
	}

	/**
	 * A null userId and a StorageException both yield null.
	 */
	protected static Object getUserAttributeValue(String userId, String attribute) {
		if (userId == null) {
			return null;
		}
		try {
			return UserController.getInstance().findUser(userId).getLinkAttribute(attribute);
		}
		catch (StorageException ex) {
			return null;
		}
	}

	/**
	 * Decodes Base64 text into raw bytes.
	 */
	protected static byte[] toBytes(String input) {
		return Base64Codec.decode(input);
	}

}
