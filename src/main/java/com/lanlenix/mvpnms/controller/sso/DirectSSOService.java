/*
 * Implements the SSO service by passing every request unchanged to the SSOBroker singleton and
 * returning its reply.
 */
package com.lanlenix.mvpnms.controller.sso;

/**
 * SSO service that delegates to the SSOBroker singleton.
 */
public class DirectSSOService implements SSOService {
    @Override
    public SSOReply getCredentials(SSORequest req) {
        // The broker is looked up on every call, so the first call of any method creates it.
        return SSOBroker.getInstance().getCredentials(req);
    }

    @Override
    public SSOReply removeCredentials(SSORequest req) {
    	return SSOBroker.getInstance().removeCredentials(req);
    }

    @Override
    public SSOReply updateCredentials(SSORequest req) {
        return SSOBroker.getInstance().updateCredentials(req);
    }
}
