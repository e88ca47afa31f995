package com.lanlenix.mvpnms.authentication;

import com.lanlenix.mvpnms.controller.authentication.AuthenticationReply;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationRequest;

public interface MechanismHandler
{
    /**
     * Status marking everything is what is it supposed to be.
     */
    public static final int STATUS_OK = 0;
    /**
     * Status marking something it wrong.
     */
    public static final int STATUS_NOT_OK = 1;
    /**
     * Status marking something is quite incorrect.
     */
    public static final int STATUS_DEFUNCT = 2;
    /**
     * Status marking something is beyond prediction.
     */
    public static final int STATUS_UNKNOWN = 3;

    /**
     * Standard message meaning the user name was missing from an authentication request.
     */
    public static final String NO_USERNAME_ERROR = "No username";

    /**
     * Standard message meaning the password was missing from an authentication request.
     */
    public static final String NO_PASSWORD_ERROR = "No password";
    /**
     * Standard message meaning the credentials were invalid.
     */
    public static final String INVALID_CREDENTIALS_ERROR = "Invalid credentials";

    /**
     * Message sent as a non-success answer when a Http CertChallenge is presented to the client
     */
    public static final String CERT_CHALLENGE_MESSAGE = "Challenge for client certificate";
    /**
     * Standard message meaning the suppliedCert(s) in an authentication request were invalid.
     */
    public static final String INVALID_USER_CERT_ERROR = "Invalid user certificate";
    /**
     * Standard message meaning a CRL used in an authentication request was invalid.
     */
    public static final String INVALID_CRL_ERROR = "Invalid CRL";
    /**
     * Standard message meaning the suppliedCert in an authentication request was revoked.
     */
    public static final String USER_CERT_REVOKED_ERROR = "User certificate is revoked";

    /**
     * Sent when a User for ClientCertificate mapping was not found in User repository
     */
    public static final String CERT_NOT_ASSOCIATED_ERROR = "Client certificate not associated with a user";
    /**
     * Sent when a ClientCertificate did not qualify for mapping to a user
     */
    public static final String CERT_NOT_QUALIFIED_ERROR = "Client certificate did not qualify for mapping to an user";
    /**
     * Sent when several User were found that match the criteria derived from user and certificate attributes.
     */
    public static final String NO_UNIQUE_USER_ERROR = "No unique user found for certificate/user attribute mapping";
    /**
     * Sent when a Clients Certificate could not be checked against the users attributes
     */
    public static final String ATTRIBUTE_MAPPING_FAILED_ERROR = "Client certificate failed 'user/certificate' attribute mapping";
    /**
     * Message sent as an answer when user certificate time check failed
     */
    @Deprecated
    public static final String USER_CERT_TIME_CHECK_ERROR = "Time validity check failed on user certificate";
    /**
     * Standard message sent as an answer if a presented CA certificate didnt pass the time check
     */
    @Deprecated
    public static final String CA_CERT_TIME_CHECK_ERROR = "Time validity check failed on CA certificate";

    /**
     * Message sent as an answer when the users presented client certificate has a validity period starting in the future
     */
    public static final String CLIENT_CERT_NOT_YET_VALID = "Client certificate not yet valid";
    /**
     * Message sent as an answer when the CA of the users presented client certificate has a validity period starting in the future
     */
    public static final String CA_CERT_NOT_YET_VALID = "CA certificate not yet valid";
    /**
     * Message sent as an answer when the users presented client certificate has expired
     */
    public static final String CLIENT_CERT_EXPIRED = "Client certificate expired";
    /**
     * Message sent as an answer when the CA of the users presented client certificate has expired
     */
    public static final String CA_CERT_EXPIRED = "CA certificate expired";


    /**
     * Message sent as an answer if the CA validity check failed on a presented client certificate
     */
    public static final String CA_VALIDITY_CHECK_ERROR = "CA validity check failed on user certificate";
    /**
     * Message sent as an answer if the signature check failed on a presented user certificate
     */
    public static final String SIGNATURE_CHECK_ERROR = "Signature validity check failed on user certificate";
    /**
     * Message sent as an answer if one of the presented CA certificates was invalid
     */
    public static final String INVALID_CA_CERT_ERROR = "Invalid CA certificate";

    /**
     * Message sent when the CertificateAuthority stated in User Certificates
     * has been revoked.
     */
    public static final String CA_REVOKED_ERROR = "The CA is revoked. Unable to perform authentication";

    /**
     * Message sent when the CertificateAuthority stated in User Certificates
     * has been disabled.
     */
    public static final String CA_DISABLED_ERROR = "The CA is disabled for the moment. Unable to perform authentication";

    /**
     * Key to retrieve the value of the username.
     */
    public static final String USERNAME_ATTRIBUTE_KEY = "username";
    /**
     * Key to retrieve the value of the password.
     */
    public static final String PASSWORD_ATTRIBUTE = "password";

    /**
     * Key to retrieve the value of the authorization.
     */
    public static final String AUTHORIZATION_ATTRIBUTE = "authorization";

    /**
     * Key to retrieve the "do" value.
     */
    public static final String DO_ATTRIBUTE = "do";

    /**
     * Key to retrieve the value of the shared secret.
     */
    public static final String SHARED_SECRET_ATTRIBUTE = "shared secret";

    /**
     * Key to retrieve the message.
     */
    public static final String MESSAGE_ATTRIBUTE = "message";

    /**
     * AuthenticationReply attribute key,
     * where you find the reply message from an authentication mechanism.
     */
    public static final String REPLY_MESSAGE_KEY = "replyMsg";

    /**
     * AuthenticationReply certificate error key.
     */
    public static final String CERT_ERROR_KEY = "certError";

    /**
     * Key to retrieve the value of the state.
     */
    public static final String STATE_ATTRIBUTE = "state";

    /**
     * Key to retrieve the value of the vendor base 64.
     */
    public static final String VENDOR_BASE64_ATTRIBUTE = "vendorBase64";

    /**
     * Key to retrieve the value of the argument.
     */
    public static final String ARG_ATTRIBUTE = "arg";

    /**
     * Key to retrieve the value of the url.
     */
    public static final String URL_ATTRIBUTE = "url";

    /**
     * Key to retrieve the value of the domain.
     */
    public static final String DOMAIN_ATTRIBUTE = "domain";

    /**
     * Key of the user attribute mapping.
     */
    public static final String USER_ATTRIBUTE_MAPPING = "user attribute mapping";

    /**
     * Key of the certificate attribute mapping.
     */
    public static final String CERT_ATTRIBUTE_MAPPING = "certificate attribute mapping";

    /**
     * Method called from Plugin to initiate authentication mechanism
     * Must configure this mechanism handler
     *
     * @param mech The configuration that should be set up.
     * @param sessionMethodHandler callback for the mechanism
     */
    public boolean initialize(MechanismInfo mech, UsernameLockingService sessionMethodHandler);

    /**
     * Authenticates the given request.
     *
     * @param request the authentication request
     * @return the authentication reply
     */
    public AuthenticationReply authenticate2(AuthenticationRequest request);

    /**
     * Method to stop a specific authentication mechanism.
     * Will stop currently excuting processes
     * so the mechanism may be unconfigured.
     */
    public boolean stop();

    /**
     * @return A name ( e.g. mechanismType) of the mechanism
     *         for logging and debugging purposes.
     */
    public String getName();
}
