package com.garlatec.auth.license;

import com.garlatec.util.exception.BaseException;

/**
 * The licence refuses the operation; the message is the licence description.
 */
public class LicenseException extends BaseException {

	private static final long serialVersionUID = 1L;

	public LicenseException(final String message) {
		// Pass the licence description as the message.
		super(message);
	}
}
