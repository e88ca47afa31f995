/*
 * A checked exception that carries an integer error code alongside its message.
 * LogCollectorHandler copies both into the error attributes of a reply.
 */
package com.lanlenix.core.logcollector;

public class CollectorException extends Exception {

    /**
     * The codes run from 1 to 9. Any other int is also accepted by the constructor.
     */
    public static final int ERROR_NO_NODE_ID = 1;

    public static final int ERROR_NO_LOG_TYPE = 2;

    public static final int ERROR_NOT_INITIATED = 3;

    public static final int ERROR_LOG_FILE_UNREADABLE = 4;

    public static final int ERROR_UNEXPECTED_PACKET = 5;

    public static final int ERROR_NOT_ADMINISTRATOR_NODE = 6;

    public static final int ERROR_NO_NODE_CONFIGURATION = 7;

    public static final int ERROR_CODE_8 = 8;

    public static final int ERROR_CODE_9 = 9;

    private int errorCode;

    public CollectorException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
