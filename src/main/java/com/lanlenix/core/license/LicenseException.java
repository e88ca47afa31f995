package com.lanlenix.core.license;

/**
 * Exception thrown by some methods of the <code>License</code> class.
 */
public class LicenseException extends Exception {

	/**
	 * Error codes that callers read back through getErrorCode.
	 */
	public final static int ERROR_LOAD = 1;

	public final static int ERROR_VALIDATION = 2;

	/** Indicates that a unsupported character encoding was specified for the license file */
	public final static int ERROR_ENCODING = 3;

	public final static int ERROR_SIGNATURE = 4;

	private int errorCode;

	/**
	 * The code should be one of the ERROR_ constants; the value is stored without any check.
	 */
	public LicenseException(int errorCode, String message) {
		super (message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
