/*
 * Subclass of AuthenticationException2 that only passes its message upward and adds no state.
 */
package com.lanlenix.core.auth;

/**
 * Exception for invalid credentials.
 *
 */
public class InvalidCredentialsException extends AuthenticationException2 {
    public InvalidCredentialsException(String message) {
        super(message);
    }
}
