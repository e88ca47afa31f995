package com.garlatec.auth.exception;

import com.garlatec.util.exception.BaseException;

/**
 * No authentication server domain is loaded, so accounts cannot be named.
 */
public class DomainUnavailableException extends BaseException {

	private static final long serialVersionUID = 1L;

	public DomainUnavailableException() {
		// The message is fixed, so callers cannot add a domain name or a cause.
		super("No Authentication Server Domain available.");
	}
}
