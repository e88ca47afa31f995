package com.lanlenix.mvpnms.authentication.certificate;

import com.lanlenix.core.linkcontrol.KeyValueList;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.mvpnms.authentication.UsernameLockingService;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The per-session method data the host hands a mechanism, held in a map, with the meanings
 * SessionMethodHandler gives the interface: getUsername makes a session, lockAccount stores, findAccount
 * reads and setUsername removes a session's data.
 */
public class SessionDataStore implements UsernameLockingService {
	/**
	 * ConcurrentHashMap rejects null keys and values, so a null session id or null data throws.
	 */
	private final Map<String, KeyValueList> data = new ConcurrentHashMap<String, KeyValueList>();

	@Override
	public String getUsername() {
		// A new random id on each call. Nothing is stored for it until lockAccount.
		return UUID.randomUUID().toString();
	}

	@Override
	public void setUsername(String sessionId) {
		// Removing an unknown session does nothing.
		data.remove(sessionId);
	}

	@Override
	public void lockAccount(KeyValueList keys, String sessionId) {
		// Replaces any data stored earlier for the session.
		data.put(sessionId, keys);
	}

	@Override
	public KeyValueList findAccount(String sessionId) {
		return data.get(sessionId);
	}

	@Override
	public CoreLogger getLogger(Class clazz) {
		return new CoreLogger(clazz.getName());
	}
}
