package com.lanlenix.mvpnms.controller.authorization;

import java.util.Vector;

/**
 * Outcome of an authorization: code 0 denied, 1 granted, 2 challenge (authenticate with one of
 * the mechanisms), with the cache specification, reply attributes and session id that go back.
 */
public class AuthorizationReply {

	private int code;

	private Vector mechanisms;

	/**
	 * Null until set. AuthorizationServer sets the session id on every reply, but sets the cache
	 * specification only on cacheable grants with a positive limit.
	 */
	private RequestAttributes attributes = null;

	private CacheSpecification cacheSpecification = null;

	private String sessionId = null;

	public AuthorizationReply(int code) {
		// Without mechanisms the list is empty rather than null.
		this(code, new Vector());
	}

	public AuthorizationReply(int code, Vector mechanisms) {
		this.code = code;
		// The vector given is kept as it is, so a null list stays null.
		this.mechanisms = mechanisms;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Mechanism ids (Integer) of a challenge.
	 */
	public Vector getMechanisms() {
		return mechanisms;
	}

	public RequestAttributes getAttributes() {
		return attributes;
	}

	public void setAttributes(RequestAttributes attributes) {
		this.attributes = attributes;
	}

	public CacheSpecification getCacheSpecification() {
		return cacheSpecification;
	}

	public void setCacheSpecification(CacheSpecification cacheSpecification) {
		this.cacheSpecification = cacheSpecification;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	@Override
	public String toString() {
		return "AuthorizationReply[code=" + code + ", mechanisms=" + mechanisms + ", session=" + sessionId + "]";
	}
}
