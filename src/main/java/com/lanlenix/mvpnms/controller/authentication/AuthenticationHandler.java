package com.lanlenix.mvpnms.controller.authentication;

/**
 * The interface which should be implemented by any class we want to
 * accept the authentication requests.
 */
public interface AuthenticationHandler
{
    /**
     * The method to call to authenticate.
     */
    public AuthenticationReply authenticate(AuthenticationRequest request);
}
