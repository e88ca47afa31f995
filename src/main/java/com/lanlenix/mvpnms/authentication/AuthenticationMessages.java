package com.lanlenix.mvpnms.authentication;

public class AuthenticationMessages
{

    /******************************************************************
     *  Generic messages for use in calls to LOG, returning responses, etc.
     ******************************************************************/

    /** Message titled "Authentication warning". */
    public static final String WARNING_TITLE = "Authentication warning";
    /** Message titled "Authentication Server storage error". */
    public static final String STORAGE_ERROR_TITLE = "Authentication Server storage error";
    /** Message titled "Authentication failed". */
    public static final String FAILED_TITLE = "Authentication failed";
    /** Message titled "Authentication Server authenticate". */
    public static final String AUTHENTICATE_TITLE = "Authentication Server authenticate";
    /** Message titled "Authentication Server reload". */
    public static final String RELOAD_TITLE = "Authentication Server reload";
    /** Message titled "Authentication Server stop". */
    public static final String STOP_TITLE = "Authentication Server stop";
    /** Message titled "Authentication Server start". */
    public static final String START_TITLE = "Authentication Server start";

    /** PROPERTY : propagate radius reject. */
    public static final String PROPAGATE_RADIUS_REJECT_PROPERTY =
        "com.lanlenix.mvpnms.propagateradiusreject";
    /** PROPERTY : max retries. */
    public static final String MAX_RETRIES_PROPERTY = "com.lanlenix.mvpnms.maxretries";

    /** UserCheckInfo Message : not yet valid. */
    public static final String NOT_YET_VALID_MESSAGE = "NOT YET VALID USER ACCOUNT.";
    /** UserCheckInfo Message : illegal time limits. */
    public static final String ILLEGAL_TIME_LIMITS_MESSAGE =
        "ILLEGAL TIME LIMITS ON USER ACCOUNT.";
    /** UserCheckInfo Message : expired. */
    public static final String EXPIRED_ACCOUNT_MESSAGE = "EXPIRED USER ACCOUNT.";
    /** UserCheckInfo Message : time check failed. */
    public static final String ILLEGAL_TIME_CHECK_RESPONSE_MESSAGE =
        "ILLEGAL RESPONSE WHEN CHECKING TIME LIMITS ON USER ACCOUNT.";
    /** UserCheckInfo Message : disabled. */
    public static final String DISABLED_USER_MESSAGE = "DISABLED USER.";
    /** Response code: Success. */
    public static final int CODE_SUCCESS = 0;
    /** Response code: Reject. */
    public static final int CODE_REJECT = 1;
    /** Response code: Challenge. */
    public static final int CODE_CHALLENGE = 2;
    /** Response code: Server error. */
    public static final int CODE_SERVER_ERROR = 3;
    /** Response code: Check failed. */
    public static final int CODE_CHECK_FAILED = 6;

    /** Response code: maximum password tries exceeded. */
    public static final int CODE_LIMIT_REACHED = 5;
    /** Response code: User not found. */
    public static final int CODE_NOT_FOUND = CODE_SERVER_ERROR;
    /** Response code: User disabled. */
    public static final int CODE_DISABLED = 4;
    /** Message: Locking User. */
    public static final String LOCKING_USER_MESSAGE = "LOCKING USER. RETRIES: ";
    /** Message: Locked User. */
    public static final String LOCKED_USER_MESSAGE = "LOCKED USER";
    /** Prefix of a reject message from the Radius server. */
    public static final String RADIUS_REJECT_MESSAGE_PREFIX = "RADIUS_REJECT_MESSAGE:";
    /** Prefix of a message from the authentication mechanism. */
    public static final String MECHANISM_MESSAGE_PREFIX = "MECHANISM_MESSAGE:";

    /** Short helper string: A delimiting space. */
    public static final String SPACE = " ";
    /** Short helper string: An opening delimiter (squarebracket + space). */
    public static final String OPEN_BRACKET = "[ ";
    /** Short helper string: An ending delimiter (space + squarebracket). */
    public static final String CLOSE_BRACKET = " ]";

    /** Unable to count fails as user didn't exist. */
    public static final String USER_NOT_FOUND_COUNT_MESSAGE =
        "USER NOT FOUND. UNABLE TO COUNT FAILED TRIES";
    /** Unable to count fails as user number limit of license was reached. */
    public static final String LICENSE_LIMIT_COUNT_MESSAGE =
        "USER LIMIT REACHED IN LICENSE. UNABLE TO COUNT FAILED TRIES";
    /** User was not found; forced not authenticated. */
    public static final String USER_NOT_FOUND_MESSAGE =
        "USER NOT FOUND. FORCING USER NOT AUTHENTICATED";
    /** User could not be created; forced not authenticated. */
    public static final String CREATE_USER_FAILED_MESSAGE =
        "FAILED TO CREATE USER. FORCING USER NOT AUTHENTICATED";
    /** Message from check when user number limit of license was reached. */
    public static final String LICENSE_LIMIT_REACHED_MESSAGE =
        "USER LIMIT REACHED IN LICENSE. FORCING USER NOT AUTHENTICATED";

    /** Message of a failed check when user was not in repository. */
    public static final String FORCE_CHECK_USER_NOT_FOUND_MESSAGE =
        "FORCE USER CHECK FAILED, USER NOT FOUND. USERNAME:";
    /** Message of a failed check when user number limit of license was reached. */
    public static final String FORCE_CHECK_LIMIT_MESSAGE =
        "FORCE USER CHECK FAILED, USER LIMIT REACHED IN LICENSE. FORCING USER NOT AUTHENTICATED.";

    /** Message for an error reported by the authentication mechanism. */
    public static final String MECHANISM_ERROR_MESSAGE =
        "ERROR FROM AUTHENTICATION MECHANISM";
    /** Message from check when authentication mechanism does not exist. */
    public static final String UNKNOWN_MECHANISM_MESSAGE =
        "UNKNOWN AUTHENTICATION MECHANISM";
    /** Message to accompany a fail message when session limit was reached. */
    public static final String SESSION_LIMIT_MESSAGE =
        "SESSION LIMIT REACHED. FORCING USER NOT AUTHENTICATED";
    /** Message to accompany a fail message when concurrent users limit was reached. */
    public static final String CONCURRENT_LIMIT_MESSAGE =
        "CONCURRENT USERS LIMIT REACHED. FORCING USER NOT AUTHENTICATED";
    /** Message to accompany a fail message when licensed accounts limit was reached. */
    public static final String LICENSED_ACCOUNTS_LIMIT_MESSAGE =
        "LICENSED ACCOUNTS LIMIT REACHED. FORCING USER NOT AUTHENTICATED";

    /** Message from a fail when username had no User match. */
    public static final String NO_USERNAME_MAPPING_MESSAGE =
        "NO USER FULFILS USERNAME MAPPING. FORCING USER NOT AUTHENTICATED. USER: ";
    /** Message from a success when unknown users are allowed. */
    public static final String UNKNOWN_USER_COUNT_MESSAGE =
        "UNKNOWN USER ALLOWED. UNABLE TO COUNT FAILED TRIES.";
    /** Message from a success when unknown users are allowed. */
    public static final String UNKNOWN_USER_ALLOWED_MESSAGE =
        "UNKNOWN USER ALLOWED.";
    /** Message from a success when running with no-directory. */
    public static final String NO_DIRECTORY_MESSAGE =
        "NO DIRECTORY.";
    /** Message from a success when running with no-directory. */
    public static final String NO_DIRECTORY_COUNT_MESSAGE =
        "NO DIRECTORY. UNABLE TO COUNT FAILED TRIES.";
    /** Message from a fail when username changed by mechanism. */
    public static final String CHANGE_USERNAME_DENIED_MESSAGE =
        "USER NOT ALLOWED TO CHANGE USERNAME. USERNAME: ";

    /**
     * AuthenticationReply attribute key,
     * where you find the username the authentication mechanism derives from suppliedUsername.
     */
    public static final String USERNAME_ATTRIBUTE = "username";
    /**
     * AuthenticationReply attribute key,
     * where you find the reply message from an authentication mechanism.
     */
    public static final String REPLY_MESSAGE_ATTRIBUTE = "replyMsg";
    /** AuthenticationReply attribute key for certificate authentication error info. */
    public static final String CERT_ERROR_ATTRIBUTE = "certError";

}
