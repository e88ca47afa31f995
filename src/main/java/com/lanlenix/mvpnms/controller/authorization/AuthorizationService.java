package com.lanlenix.mvpnms.controller.authorization;

/**
 * Authorization handler which redirects the calls to
 * <code>AuthorizationBroker</code>.
 */

public class AuthorizationService implements AuthorizationHandler {

	// ////////////
	// ATTRIBUTES
	// //////////

	private AuthorizationBroker broker;

	// ////////////
	// CONSTRUCTOR
	// ////////////

	/**
	 * Creates an authorization service.
	 */

	public AuthorizationService() {
		// The broker is fetched once at construction time, so every call goes to the same
		// singleton.
		broker = AuthorizationBroker.getInstance();
	}

	// ////////////
	// METHODS
	// //////////

	/**
	 * Calls the authorize method on the <code>AuthorizationBroker</code>.
	 */

	public AuthorizationReply authorize(String resource, int method, String sessionId, RequestAttributes attributes) {
		// This overload builds a request from the given values and sends it through handle.
		return handle(new AuthorizationRequest(resource, method, sessionId, attributes, null, null, 0, resource));
	}

	/**
	 * Calls the authorize method on the <code>AuthorizationBroker</code> by
	 * giving given <code>AuthorizationRequest</code>.
	 */

	@Override
	public AuthorizationReply handle(AuthorizationRequest req) {
		return broker.handle(req);
	}

}
