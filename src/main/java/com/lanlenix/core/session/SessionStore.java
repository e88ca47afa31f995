/*
 * Contract for a session store that is also a message Endpoint and a ConfigurationListener, so it
 * can receive the coded messages SessionManager2 sends.
 */
package com.lanlenix.core.session;

import com.lanlenix.core.storageconfiguration.ConfigurationListener;
import com.lanlenix.core.sync.Endpoint;

import java.util.Enumeration;

public interface SessionStore extends Endpoint,
		ConfigurationListener {
	public SessionManager2 getManager();

	public void setManager(SessionManager2 aManager);

	public int getSessionCount();
	
	public String createSessionKey();

	public void releaseSession(Session2 session);
	public void addSession(Session2 sdo);
	
	public Enumeration findSessions(String criteria);	
	/**
	 * SessionManager2 passes itself as the requester.
	 */
	public Session2 checkOutSession(String sessionId, Endpoint requester);
	public Enumeration listSessions(int count);

	public Enumeration findSessionsByUser(String userId);
}
