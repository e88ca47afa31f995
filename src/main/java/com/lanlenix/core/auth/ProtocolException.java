package com.lanlenix.core.auth;

/**
 * Exception for protocol violations, for example if a client sent incorrect data.
 *
 */
public class ProtocolException extends Exception {
    /**
     * Raised when the client's data breaks the protocol, for example a wrong attribute length.
     */
    public ProtocolException(String message) {
        super(message);
    }
}
