package com.lanlenix.core.auth;

/**
 * Interface for classes which can do authentication.
 *
 */
public interface AuthSession {
    /**
	 * Get the number of checks to perform.
	 */
	public int getCount();
    /**
	 * Get the password to use for a check.
	 */
	public UserPassword getPasswordAt(int i);
    /**
	 * Get the AuthResponse to return in the event of a successful check.
	 */
	public AuthResponse getResultAt(int i);
    /**
	 * Get the AuthResponse to return if none of the checks were successful.
	 */
	public AuthResponse getDefaultResult();
}
