package com.lanlenix.mvpnms.controller.resource;

/**
 * Thrown to indicate that there is a problem with a resource expression
 */
public class ResourceException extends Exception {

    // Error codes
    /** Resource expression missing */
    public static final int MISSING_EXPRESSION = 0;

    /** Resource expression invalid */
    public static final int INVALID_EXPRESSION = 1;

    /** SecuritySet error */
    public static final int SECURITY_SET_ERROR = 2;

    /** Missing required membership */
    public static final int MISSING_MEMBERSHIP = 3;

    // Messages
    /** Default messages */
    public static final String[] MESSAGES = {
            "resource missing expression", "resource expression is invalid",
            "SecuritySet error", "missing required membership"
    };

    /**
     * Constructor
     * 
     * @param aDetailMessage
     *            Detail message
     */
    public ResourceException(String aDetailMessage) {
        super(aDetailMessage);
    }

    /**
     * Constructor
     * 
     * @param aErrorCodeId
     *            Error code identifier
     */
    public ResourceException(int aErrorCodeId) {
        // aErrorCodeId indexes MESSAGES and must lie between 0 and 3; other values throw
        // ArrayIndexOutOfBoundsException.
        this(MESSAGES[aErrorCodeId]);
    }

    /**
     * Constructor
     * 
     * @param aErrorCodeId
     *            Error code identifier
     * @param aAdditionalMessage
     *            Additional message
     */
    public ResourceException(int aErrorCodeId, String aAdditionalMessage) {
        // The code's default message is followed by ", " and then the extra text.
        this(MESSAGES[aErrorCodeId] + ", " + aAdditionalMessage);
    }
}
