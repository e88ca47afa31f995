package com.lanlenix.core.auth;

/**
 * Raised by an AuthProtocol when a request cannot be checked, for example when a required
 * attribute is missing. It is a ProtocolException, so the protocols can stand wherever an
 * AuthHandler is expected.
 */
public class AuthException extends ProtocolException {
    public AuthException(String message) {
        // invalidAttributeException builds these with the attribute's name in the message.
        super(message);
    }
}
