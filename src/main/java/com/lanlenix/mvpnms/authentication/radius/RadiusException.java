/*
 * Checked exception with an optional message; callers must catch or declare it.
 */
package com.lanlenix.mvpnms.authentication.radius;

public class RadiusException extends Exception {
	public RadiusException() {
		super();
	}
	
	public RadiusException(String message) {
		super(message);
	}
}
