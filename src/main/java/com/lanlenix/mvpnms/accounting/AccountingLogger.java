/*
 * Turns each AccountingRequest into one record in the logger's file sink. log picks a label and a
 * detail string by the request's action, using a label method and a detail method for that action.
 * It then writes both with the user id and session id, putting "-" in place of either when it is
 * null. The label methods map separate result-code ranges to fixed text: 0 to 2 for authorization,
 * 3 to 6 for authentication and 7 to 12 for single sign-on. Any code outside a method's own range
 * gives an empty label.
 */
package com.lanlenix.mvpnms.accounting;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.mvpnms.controller.accounting.AccountingRequest;
import com.lanlenix.mvpnms.controller.accounting.AccountingServer;

import java.util.Vector;

public class AccountingLogger implements AccountingServer {

    private static final String CHALLENGE_LABEL = "CHALLENGE_MECHANISMS";
    private static final String OPEN_BRACKET = "[";
    private static final String CLOSE_BRACKET = "]";
    private static final String AUTHENTICATION_LABEL = "AUTHENTICATION_MECHANISM";
    private static final String SSO_DOMAIN_LABEL = "SSO Domain";
    private static final String SSO_RESOURCE_LABEL = "SSO Resource";
    /**
     * Both placeholders are "-": this one replaces a null session id and MISSING_NAME replaces a
     * null user id, so every record carries both fields.
     */
    private static final String MISSING_VALUE = "-";
    private static final String MISSING_NAME = "-";
    private static final String RESOURCE_URI_LABEL = "Resource URI";
    private static final String REQUEST_URI_LABEL = "Request URI";
    private static final String SPACE = " ";
    private static final String COLON = ":";
    private static CoreLogger logger = new CoreLogger();
    public static boolean toggleFlag;

    public AccountingLogger() {
        boolean stopHere = toggleFlag;
        logger.info("Accounting Server start", "The accounting server is starting.");
        if ( SuperStorageEntity.debugMode ) {
            toggleFlag = !stopHere;
        }
    }

    @Override
    public void log(AccountingRequest request) {
        boolean stopHere = toggleFlag;
        // Because of the assert, this call runs only when assertions are enabled, and it must then
        // return true or an AssertionError is thrown.
        assert logger.debugMessage("account(" + request + ")");
        // Both strings start empty, so an action with no case below still produces a record, with
        // an empty label and an empty detail.
        String messageId = "";
        String message = "";

        // action 0: authorization, 1: authentication, 2: single sign-on
        switch(request.getAction()) {
        case 0 :
            // Authorization pairs a granted, denied or challenged label with the URIs and the
            // result-specific details built by requestDetails.
            messageId = authorizationLabel(request);
            message = requestDetails(request);
            if ( stopHere ) {
                SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;
            } else {
                break;
            }
        case 1 :
            messageId = authenticationLabel(request);
            message = messageOf(request);
            if ( stopHere ) {
                ;
            } else {
                break;
            }
        case 3 :
            if ( stopHere ) {
                ;
            } else {
                break;
            }
        case 2 :
            messageId = ssoLabel(request);
            message = ssoDetails(request);
            break;
        }

        String sessionId = request.getSessionId();

        if (sessionId == null) {
            sessionId = MISSING_VALUE;
        }

        String username = request.getUserId();

        if (username == null) {
            username = MISSING_NAME;
        }
        // The array supplies messageId and message for placeholders 0 and 1 of the pattern, giving
        // for example "AUTHORIZATION ACCESS_GRANTED: x".
        logger.fileSink.write(username, sessionId, "{0}: {1}",
                                          new Object[]
                                          {messageId, message});
        logger.debugMessage("account() done");
    }

    /**
     * Matches only result codes 0 to 2, so an authorization request carrying result 3 gets an
     * empty label.
     */
    private String authorizationLabel(AccountingRequest request) {
        switch (request.getResult()) {
        case 0:
            return "AUTHORIZATION ACCESS_GRANTED";

        case 1:
            return "AUTHORIZATION ACCESS_DENIED";

        case 2:
            return "AUTHORIZATION ACCESS_CHALLENGED";
        }
        return "";
    }

    /**
     * Example: request URI "/a", resource URI "/r" and result 0 give "Request URI: /a [ Resource
     * URI:/r ] ". Results 1 and 2 append more after that.
     */
    private String requestDetails(AccountingRequest request) {
        boolean stopHere = toggleFlag;
        StringBuffer sbuf = new StringBuffer();

        sbuf.append(REQUEST_URI_LABEL);
        sbuf.append(COLON);
        sbuf.append(SPACE);
        sbuf.append(request.getRequestUri());
        sbuf.append(SPACE);

        sbuf.append(OPEN_BRACKET);
        sbuf.append(SPACE);

        sbuf.append(RESOURCE_URI_LABEL);
        sbuf.append(COLON);
        // There is no space between this colon and the resource URI, unlike after the request URI
        // label.
        sbuf.append(request.getResourceUri());
        sbuf.append(SPACE);

        sbuf.append(CLOSE_BRACKET);
        sbuf.append(SPACE);

        // result 2: access challenged
        if (request.getResult() == 2) {
            Vector challengeMechanisms = request.getMechanisms();

            // A null mechanism list skips the whole CHALLENGE_MECHANISMS part, but the space after
            // it is still appended.
            if (challengeMechanisms != null) {
                sbuf.append(CHALLENGE_LABEL);
                sbuf.append(COLON);
                sbuf.append(OPEN_BRACKET);
                sbuf.append(SPACE);

                for (int i = 0; i < challengeMechanisms.size(); i++) {
                    // Each element is cast to Integer, so any other element type throws
                    // ClassCastException. A list holding 5 renders as "CHALLENGE_MECHANISMS:[ 5
                    // ]".
                    sbuf.append( ( (Integer) challengeMechanisms.get(i)).intValue());
                    sbuf.append(SPACE);
                    if ( stopHere ) break;
                }
                sbuf.append(CLOSE_BRACKET);
            }
            sbuf.append(SPACE);
        }

        // result 1: access denied
        if (request.getResult() == 1) {
            // The message is appended without the null check that messageOf applies.
            sbuf.append(request.getMessage());
            sbuf.append(SPACE);
        }

        return sbuf.toString();
    }

    private String authenticationLabel(AccountingRequest request) {
        switch (request.getResult()) {
        case 3:
            return "AUTHENTICATION USER_AUTHENTICATED";

        case 4:
            return "AUTHENTICATION USER_NOT_AUTHENTICATED";

        case 5:
            return "AUTHENTICATION USER_CHALLENGED";

        case 6:
            return "AUTHENTICATION NOT_AVAILABLE_AUTHENTICATION_SERVICE";
        }
        return "";
    }

    /**
     * Returns the message, or an empty string when it is null, so a missing message leaves the
     * detail empty.
     */
    private String messageOf(AccountingRequest request) {
        StringBuffer sbuf = new StringBuffer();

        if (request.getMessage() != null) {
            sbuf.append(request.getMessage());
        }

        return sbuf.toString();
    }

    private String ssoLabel(AccountingRequest request) {
        switch (request.getResult()) {
        case 7:
            return "SSO SSO_GET_SUCCESS";

        case 8:
            return "SSO SSO_GET_FAILED";

        case 9:
            return "SSO SSO_REMOVE_SUCCESS";

        case 10:
            return "SSO SSO_REMOVE_FAILED";

        case 11:
            return "SSO SSO_UPDATE_SUCCESS";

        case 12:
            return "SSO SSO_UPDATE_FAILED";
        default:
            return "";
        }
    }

    /**
     * Example: device id "d1", SSO id "dom" and a null message give "SSO Resource:[ d1 ] SSO
     * Domain:[ dom ] ".
     */
    private String ssoDetails(AccountingRequest request) {
        StringBuffer sbuf = new StringBuffer();
        String resource = request.getDeviceId();
        String domain = request.getSsoId();

        // The resource part needs a non-empty device id, while the domain part needs only a
        // non-null SSO id, so an empty SSO id still prints "SSO Domain:[  ] ".
        if (resource != null && resource.length() > 0) {
            sbuf.append(SSO_RESOURCE_LABEL);
            sbuf.append(COLON);
            sbuf.append(OPEN_BRACKET);
            sbuf.append(SPACE);

            sbuf.append(resource);
            sbuf.append(SPACE);
            sbuf.append(CLOSE_BRACKET);
            sbuf.append(SPACE);
        }

        if (domain != null) {
            sbuf.append(SSO_DOMAIN_LABEL);
            sbuf.append(COLON);
            sbuf.append(OPEN_BRACKET);
            sbuf.append(SPACE);

            sbuf.append(domain);
            sbuf.append(SPACE);
            sbuf.append(CLOSE_BRACKET);
            sbuf.append(SPACE);
        }

        if (request.getMessage() != null) {
            sbuf.append(request.getMessage());
        }

        return sbuf.toString();
    }

}
