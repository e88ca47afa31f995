package com.lanlenix.mvpnms.controller.authentication;

/**
 * The interface for gaining access to the authentication services.
 */
public class AuthenticationFacade implements AuthenticationHandler
{
    /**
     * Performs an authentication as per given parameters.
     *
     * @param _mechId what authentication mechanism to use.
     * @param _params the parameters used for performing the authentication according
     * 			to the specified mechanism.
     * @param _attrs the attributes passed along with the request.
     * @param _sessionId the session id of an earlier authentication, or null.
     *
     * @return the reply of the authentication broker.
     */
    public AuthenticationReply authenticateParts(int _mechId, AuthenticationParameters _params,
						 AuthenticationAttributes _attrs, String _sessionId)
    {
	// The session id may be null for a fresh authentication.
	return authenticate(new AuthenticationRequest(_mechId, _params, _attrs, _sessionId));
    }


    /**
     * Calls the broker for the reply.
     */
    @Override
    public AuthenticationReply authenticate(AuthenticationRequest _request)
    {
	// Always goes through the single shared broker, which decides between the local and the remote
	// path.
	return AuthenticationBroker.getInstance().authenticate(_request);
    }
}
