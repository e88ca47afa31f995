package com.lanlenix.core.auth;

/**
 * Runtime exception for problems in the authentication system.
 *
 */
public class AuthRuntimeException extends RuntimeException {
    /**
     * Unchecked, so it can leave authentication code without a throws clause.
     */
    public AuthRuntimeException(String message) {
        super(message);
    }
}
