/*
 * The single-method contract for anything that turns an AuthorizationRequest into an
 * AuthorizationReply.
 */
package com.lanlenix.mvpnms.controller.authorization;

public interface AuthorizationHandler {

	public AuthorizationReply handle(AuthorizationRequest request);
}
