/*
 * Carries one authorization query: user, protocol request type, optional session id and
 * multi-valued attributes. The longer constructor also sets authentication method, realm, timeout
 * and resource. The user name is stored lower-cased, and a null name stays null. Mechanisms,
 * excluded resources, service name, expression and the authenticated flag are set later through
 * setters.
 */
package com.lanlenix.mvpnms.controller.authorization;

import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.mvpnms.controller.expression.Expression;

import java.util.Vector;

public class AuthorizationRequest {

	//------ Variable members ------//

	private String sessionId=null;
	private String userName=null;		// Account name
	private int requestType=0;			// Protocol-dependent request type.
	private RequestAttributes attributes=null;	// Authorization attributes

	/**
	 * Held as an Object. getExpressionValue casts it to Expression, which throws
	 * ClassCastException if another type was stored.
	 */
	private Object expression = null;	// aux field

	private Vector mechanisms = null; 			// mechanisms & contexts

	private Vector excludedResources = null; 	// Excluded resources

	private String authMethod;
	private String realm;
	private int timeout;
	private String resource;
	private String serviceName;
	private boolean authenticated;

	public static int instanceCount;
	public static int traceLevel;

	//------ Construction ------//

	public AuthorizationRequest(String userName, int requestType, String sessionId, RequestAttributes attributes) {

		super();
		// This four-argument form leaves authMethod, realm, resource and serviceName null and
		// timeout 0.
		this.sessionId = sessionId;
		// Lower-casing here means, for example, "Alice" and "ALICE" produce the same stored
		// userName.
		if (userName != null) this.userName = userName.toLowerCase();
		this.requestType = requestType;
		this.attributes = attributes;
	}

	public AuthorizationRequest(String userName, int requestType, String sessionId, RequestAttributes attributes, String authMethod, String realm, int timeout, String resource) {
		int count = instanceCount;
		this.sessionId = sessionId;
		if (userName != null) this.userName = userName.toLowerCase();
		this.requestType = requestType;
		this.attributes = attributes;
		this.authMethod = authMethod;
		this.realm = realm;
		this.timeout = timeout;
		this.resource = resource;

		if (SuperStorageEntity.debugMode) {
			count++;
			instanceCount = count;
		}
	}

	//------ Public methods ------//

	public void setExpression(Object expression) {
		this.expression = expression;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getUserName() {
		return userName;
	}

	public int getRequestType() {
		return requestType;
	}

	public RequestAttributes getAttributes() {
		return attributes;
	}

	public Object getExpression() {
		return this.expression;
	}

	public Vector getMechanisms() {
		return mechanisms;
	}

	/**
	 * Only this setter is synchronized; getMechanisms reads the field without taking the lock.
	 */
	public synchronized void setMechanisms(Vector mechanisms) {
		this.mechanisms = mechanisms;
	}

	public Expression getExpressionValue()
	{
		return (Expression) expression;
	}

	public Vector getExcludedResources() {
		return excludedResources;
	}

	public void setExcludedResources(Vector excludedResources) {
		this.excludedResources = excludedResources;
	}

	public String getRealm() {
		return realm;
	}

	public String getResource() {
		return resource;
	}

	public int getTimeout() {
		return timeout;
	}

	public String getAuthMethod() {
		return authMethod;
	}


	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}


	public boolean isAuthenticated() {
		return authenticated;
	}

	/**
	 * One-way: nothing in this class sets authenticated back to false.
	 */
	public void markAuthenticated() {
		this.authenticated = true;
	}
}
