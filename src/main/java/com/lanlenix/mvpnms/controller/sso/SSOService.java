package com.lanlenix.mvpnms.controller.sso;

/**
 * Interface for any protocol that provides SSO capabilities.
 */
public interface SSOService {
    /**
     * Every method returns a reply rather than throwing; failure is shown by isSuccess.
     */
    public SSOReply getCredentials(SSORequest request);
    public SSOReply updateCredentials(SSORequest request);
    public SSOReply removeCredentials(SSORequest request);
}
