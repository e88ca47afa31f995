package com.garlatec.authserver.server;

/**
 * Checks user names taken from requests before they are stored or audited.
 */
public final class UserNameValidator {

	private UserNameValidator() {
	}

	/**
	 * Refuses a name holding control characters (line breaks would forge audit lines).
	 *
	 * @throws IllegalArgumentException when the name is refused
	 */
	public static void validate(final String userName) {
		// A null name throws NullPointerException, and an empty name passes. Tab, line feed and
		// carriage return count as control characters.
		for (int i = 0; i < userName.length(); i++) {
			if (Character.isISOControl(userName.charAt(i))) {
				throw new IllegalArgumentException("Invalid character in user name");
			}
		}
	}
}
