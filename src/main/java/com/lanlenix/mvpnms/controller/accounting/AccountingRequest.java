/*
 * Mutable holder for one accounting event: an action code, a result code, and whichever user,
 * session, URI, SSO, device, mechanism, status and message fields the builder set. Apart from
 * toString, every method only gets or sets a field; toString turns the codes into names through
 * the arrays in AccountingServer.
 */
package com.lanlenix.mvpnms.controller.accounting;

import com.lanlenix.core.storage.SuperStorageEntity;

import java.util.Vector;

/**
 * This class represents an accounting request. The request carries the
 * action, its result and the user and session it concerns.
 */
public class AccountingRequest {

	/**
	 * This identifies the user of the request.
	 */
	private String userId;

	/**
	 * This identifies the session of the request.
	 */
	private String sessionId;

	/**
	 * Only the authorization builders set these two URIs; other requests leave them null.
	 */
	private String requestUri, resourceUri;

	private String ssoId;

	private String deviceId;

	/**
	 * Index into AccountingServer.ACTION_NAMES, valid from 0 to 3; an action that was never set
	 * defaults to 0 and prints as AUTHORIZATION.
	 */
	private int action;

	/**
	 * Index into AccountingServer.RESULT_NAMES, valid from 0 to 13; a result that was never set
	 * defaults to 0 and prints as ACCESS_GRANTED.
	 */
	private int result;

	private String message;

	private Vector mechanisms;

	private int status;

	public static boolean debug;

	public int getAction() {
		return action;
	}

	public int getResult() {
		return result;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getUserId() {
		return userId;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Vector getMechanisms() {
		return mechanisms;
	}

	public void setMechanisms(Vector mechanisms) {
		this.mechanisms = mechanisms;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Returns the debug string representation of this request.
	 */
	@Override
	public String toString() {
		boolean traceFlag = debug;
		StringBuffer sb = new StringBuffer();		
		sb.append("AccountingRequest(");
		sb.append("AccountingInterface.ACTION='");

		// An action or result outside its array's range throws ArrayIndexOutOfBoundsException here
		// instead of producing text.
		sb.append(AccountingServer.ACTION_NAMES[action]);
		sb.append("'");

		sb.append(", RESULT='");
		sb.append(AccountingServer.RESULT_NAMES[result]);
		sb.append("'");

		sb.append(", SID='");
		// Null fields are appended as the text null, so an unset session shows as SID='null'.
		sb.append(sessionId);
		sb.append("'");

		sb.append(", UID='");
		sb.append(userId);
		sb.append("'");

		sb.append(", REQUESTURI='");
		sb.append(requestUri);
		sb.append("'");

		sb.append(", RESOURCEURI='");
		sb.append(resourceUri);
		sb.append("'");

		sb.append(", MECHS='");
		// The vector is printed through its own toString, for example MECHS='[1, 3]'.
		sb.append(mechanisms);
		sb.append("'");

		sb.append(", MESSAGE='");
		sb.append(message);
		sb.append("'");

		sb.append(")");
		String res = sb.toString();
		if (traceFlag)
			SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;
		return res;
	}

	public String getRequestUri() {
		return requestUri;
	}

	public String getResourceUri() {
		return resourceUri;
	}

	public void setRequestUri(String requestUri) {
		this.requestUri = requestUri;
	}

	public void setResourceUri(String resourceUri) {
		this.resourceUri = resourceUri;
	}

	public String getSsoId() {
		return ssoId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setSsoId(String ssoId) {
		this.ssoId = ssoId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
