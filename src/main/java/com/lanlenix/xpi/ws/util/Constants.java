/*
 * Message-bundle keys for web-service errors, plus the package name that WSUtils passes to
 * MessageBundle.getBundle to find the bundle holding them.
 */
package com.lanlenix.xpi.ws.util;

public final class Constants {

	public static final String PACKAGE_NAME = "com.lanlenix.xpi.ws.util";

	public static final String INVALID_SUBJECT_KEY = "general.invalidSubject";
	public static final String INVALID_ARGUMENT_KEY = "general.invalidArgument";
	public static final String INVALID_SESSION_KEY = "general.invalidSession";
	public static final String UNEXPECTED_INTERNAL_ERROR_KEY = "general.unexpectedInternalError";
	public static final String UNEXPECTED_INTERNAL_REPLY_KEY = "general.unexpectedInternalReply";
}
