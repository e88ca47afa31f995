package com.lanlenix.core.cms;

/**
 * Error codes, each with a numeric value.
 */
public enum ErrorCode {

	/**
	 * GENERAL_ERROR's value 2001 matches the default error code of CodedPkiException.
	 */
	EXPIRED(1001), BLOCKED(1002), GENERAL_ERROR(2001);
	
	private final int code;

	ErrorCode(int code) {
		this.code = code;
	}
	
	public int getInt() {
		return code;
	}
	
}
