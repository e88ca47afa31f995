package com.lanlenix.core.auth;

/**
 * Exception for failed authentication attempts.
 *
 */
public class AuthenticationException2 extends Exception {
    /**
     * Base type for failed authentication attempts that callers may catch as a group.
     */
    public AuthenticationException2(String message) {
        super(message);
    }
}
