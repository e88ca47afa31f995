/*
 * Turns authorization, authentication, SSO and session events into AccountingRequest objects and
 * hands them to the accounting broker. Each public log method calls one private builder. The
 * builder creates a fresh request, sets an action code and a result code taken from
 * AccountingServer, and copies only the fields that event needs, leaving the rest null or zero.
 * The codes are reachable unqualified because this class implements that interface. The built
 * request then goes through log to AccountingBroker.getInstance(), and the notifier keeps no
 * fields of its own.
 */
package com.lanlenix.mvpnms.controller.accounting;

import java.util.Vector;

/** Builds accounting requests for authorization, authentication, SSO and
 * session events and forwards them to the accounting broker.
 */
public class AccountingNotifier implements AccountingServer {

	/** Forwards the accounting request to the broker.
	 */
	@Override
	public void log(AccountingRequest in) {
		// The first call creates the broker singleton, whose constructor reads the accounting
		// configuration and creates an AccountingReceiver that registers itself with JobHandler,
		// so the first notification carries that side effect.
		AccountingBroker.getInstance().log(in);
	}

	// ///
	// Events
	// /////////

	/** Logs a challenged authorization with its mechanisms.
	 */
	public void logAuthorizationWithMechanisms(String userId,
			String sessionId, String requestUri, String resourceUri,
			Vector mechanisms) {

		// The mechanisms vector is stored in the request as given, not copied, so later changes by
		// the caller show up in the logged request.
		log(authorizationChallenged(userId, sessionId, requestUri,
				resourceUri, mechanisms));
	}

	/** Logs a successful SSO removal.
	 */
	public void logSsoRemoveSucceeded(String userId, String sessionId, String ssoId,
			String deviceId, String message) {
		log(ssoRemoveSucceeded(userId, sessionId, ssoId, deviceId, message));
	}

	
	/** Logs a denied authorization with message.
	 */
	public void logAuthorizationDenied(String userId, String sessionId,
			String requestUri, String resourceUri, String message) {
		log(authorizationDenied(userId, sessionId, requestUri, resourceUri,
				message));
	}

	/**
	 * Logs a granted authorization.
	 */
	public void logAuthorizationGranted(String userId, String sessionId,
			String requestUri, String resourceUri) {
		log(authorizationGranted(userId, sessionId, requestUri, resourceUri));
	}

	/**
	 * Logs a failed SSO update.
	 */
	public void logSsoUpdateFailed(String userId, String sessionId,
			String ssoId, String deviceId, String message) {
		log(ssoUpdateFailed(userId, sessionId, ssoId, deviceId, message));
	}

	/**
	 * Logs a session removal.
	 */
	public void logSessionRemove(String originalSessionId) {
		// Only the session id is set; user id and the other text fields stay null and print as
		// null in AccountingRequest.toString.
		log(sessionRemove(originalSessionId));
	}

	/**
	 * Logs a challenged authentication.
	 */
	public void logAuthenticationChallenged(String userId,
									   String sessionId,
			int status) {

		// The status is recorded as given, and the request carries no message.
		log(authenticationChallenged(userId, sessionId, status));
	}

	/**
	 * Logs an unavailable authentication service. The message is not
	 * recorded.
	 */
	public void logUnavailableService(String userId, String sessionId,
			int status, String message) {
		// Records RESULT_NOT_AVAILABLE_AUTH_SERVICE with the status, under ACTION_AUTHENTICATION.
		log(authenticationUnavailable(userId, sessionId, status));
	}

	/**
	 * Logs a failed authentication with message.
	 */
	public void logResultWithMessage(String userId, String sessionId,
			int status, String message) {
		// Despite the method name, the request is always recorded with
		// RESULT_USER_NOT_AUTHENTICATED, whatever the status value.
		log(authenticationFailed(userId, sessionId, status, message));
	}
	
	/**
	 * Logs a failed SSO removal.
	 */   
	public void logSsoRemoveFailed(String userId, String sessionId, String ssoId,
            String deviceId, String message) {	   
	    log(ssoRemoveFailed(userId, sessionId, ssoId, deviceId, message));
	}

	/**
	 * Logs a successful authentication.
	 */
	public void logAuthenticationSucceeded(String userId, String sessionId, int status) {
		log(authenticationSucceeded(userId, sessionId, status));
	}

	/**  
	 * Logs a successful SSO update.
	 */   
	public void logSsoUpdateSucceeded(
	        String userId, String sessionId, String ssoId, String deviceId, String message) {
		log(ssoUpdateSucceeded(userId, sessionId, ssoId, deviceId, message));
	}

	

	// ///////////////////////////////////////
	// Construction of events
	// /////////////////////////////////////

	private AccountingRequest authorizationGranted(String userId,
			String sessionId, String requestUri, String resourceUri) {

		// Action and result codes later index ACTION_NAMES and RESULT_NAMES in toString, so they
		// must stay in range; here 0 and 0 print as AUTHORIZATION and ACCESS_GRANTED.
		AccountingRequest req = new AccountingRequest();
		req.setAction(ACTION_AUTHORIZATION);
		req.setResult(RESULT_ACCESS_GRANTED);
		req.setUserId(userId);
		req.setSessionId(sessionId);
		req.setRequestUri(requestUri);
		req.setResourceUri(resourceUri);
		return req;
	}

	/**
	 * Same fields as a grant plus the message; result 1 prints as ACCESS_DENIED.
	 */
	private AccountingRequest authorizationDenied(String userId,
			String sessionId, String requestUri, String resourceUri,
			String message) {

		AccountingRequest req = new AccountingRequest();
		req.setAction(ACTION_AUTHORIZATION);
		req.setResult(RESULT_ACCESS_DENIED);
		req.setUserId(userId);
		req.setSessionId(sessionId);
		req.setRequestUri(requestUri);
		req.setResourceUri(resourceUri);
		req.setMessage(message);
		return req;
	}

	/**
	 * Result 2 prints as ACCESS_CHALLENGED, and the mechanisms take the place of the message a
	 * denial carries.
	 */
	private AccountingRequest authorizationChallenged(String userId,
			String sessionId, String requestUri, String resourceUri,
			Vector mechanisms) {

		AccountingRequest req = new AccountingRequest();
		req.setAction(ACTION_AUTHORIZATION);
		req.setResult(RESULT_ACCESS_CHALLENGED);
		req.setUserId(userId);
		req.setSessionId(sessionId);
		req.setRequestUri(requestUri);
		req.setResourceUri(resourceUri);
		req.setMechanisms(mechanisms);
		return req;
	}

	
	/**
	 * Authentication builders set a status instead of request and resource URIs; action 1 with
	 * result 3 prints as AUTHENTICATION and USER_AUTHENTICATED.
	 */
	private AccountingRequest authenticationSucceeded(String userId,
			String sessionId, int status) {

		AccountingRequest req = new AccountingRequest();
		req.setAction(ACTION_AUTHENTICATION);
		req.setResult(RESULT_USER_AUTHENTICATED);
		req.setUserId(userId);
		req.setSessionId(sessionId);
		req.setStatus(status);
		return req;
	}

	private AccountingRequest authenticationFailed(String userId,
			String sessionId, int status, String message) {

		AccountingRequest req = new AccountingRequest();
		req.setAction(ACTION_AUTHENTICATION);
		req.setResult(RESULT_USER_NOT_AUTHENTICATED);
		req.setUserId(userId);
		req.setSessionId(sessionId);
		req.setStatus(status);
		req.setMessage(message);
		return req;
	}

	/**
	 * This builder takes no message, so the request's message field stays null.
	 */
	private AccountingRequest authenticationUnavailable(String userId,
			String sessionId, int status) {

		AccountingRequest req = new AccountingRequest();
		req.setAction(ACTION_AUTHENTICATION);
		req.setResult(RESULT_NOT_AVAILABLE_AUTH_SERVICE);
		req.setUserId(userId);
		req.setSessionId(sessionId);
		req.setStatus(status);
		return req;
	}

	private AccountingRequest authenticationChallenged(String userId,
			String sessionId, int status) {

		AccountingRequest req = new AccountingRequest();
		req.setAction(ACTION_AUTHENTICATION);
		req.setResult(RESULT_USER_CHALLENGED);
		req.setUserId(userId);
		req.setSessionId(sessionId);
		req.setStatus(status);
		return req;
	}


	/**
	 * Action 3 and result 13 print as SESSION and SESSION_REMOVE; status keeps its default 0 and
	 * user id stays null.
	 */
	private AccountingRequest sessionRemove(
			String sessionId) {

		AccountingRequest req = new AccountingRequest();
		req.setAction(ACTION_SESSION);
		req.setResult(RESULT_SESSION_REMOVE);
		req.setSessionId(sessionId);
		return req;
	}


	/**
	 * SSO builders also set ssoId and deviceId, which toString leaves out of its text, so those
	 * values are reachable only through their getters.
	 */
	private AccountingRequest ssoRemoveSucceeded(String userId, String sessionId, String ssoId,
            String deviceId, String message) {
	    AccountingRequest req = new AccountingRequest();
	    req.setAction(ACTION_SSO);
	    req.setResult(RESULT_SSO_REMOVE_SUCCESS);
	    req.setUserId(userId);
	    req.setSessionId(sessionId);	    
	    req.setSsoId(ssoId);
	    req.setDeviceId(deviceId);
	    req.setMessage(message);
	    return req;
	}
	
	/**
	 * Setter order differs from the success builder but changes nothing, since each setter writes
	 * a separate field.
	 */
	private AccountingRequest ssoRemoveFailed(String userId, String sessionId,
			String ssoId, String deviceId, String message) {
		
		AccountingRequest req = new AccountingRequest();
		req.setAction(ACTION_SSO);
		req.setResult(RESULT_SSO_REMOVE_FAILED);
		req.setUserId(userId);
		req.setSessionId(sessionId);
		req.setMessage(message);	
		req.setSsoId(ssoId);
		req.setDeviceId(deviceId);				
		return req;
	}
	
	private AccountingRequest ssoUpdateSucceeded(String userId, String sessionId, String ssoId,
            String deviceId, String message) {
	    AccountingRequest req = new AccountingRequest();
	    req.setAction(ACTION_SSO);
	    req.setResult(RESULT_SSO_UPDATE_SUCCESS);
	    req.setUserId(userId);
	    req.setSessionId(sessionId);	    
	    req.setSsoId(ssoId);
	    req.setDeviceId(deviceId);
	    req.setMessage(message);
	    return req;
	}
	
	/**
	 * Result 12 prints as SSO_UPDATE_FAILED; ssoId and deviceId are set as in the other SSO
	 * builders.
	 */
	private AccountingRequest ssoUpdateFailed(String userId, String sessionId,
			String ssoId, String deviceId, String message) {
		
		AccountingRequest req = new AccountingRequest();
		req.setAction(ACTION_SSO);
		req.setResult(RESULT_SSO_UPDATE_FAILED);
		req.setUserId(userId);
		req.setSessionId(sessionId);
		req.setMessage(message);		
		req.setSsoId(ssoId);
		req.setDeviceId(deviceId);		
		return req;
	}		
	
}
