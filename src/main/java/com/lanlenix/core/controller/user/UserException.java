package com.lanlenix.core.controller.user;

import java.text.MessageFormat;

/**
 * A user-related exception.
 */
@SuppressWarnings("serial")
public class UserException extends Exception {

	/** Unspecified error code. */
	public final static int ERROR_UNSPECIFIED = 0;

	/** Resource was not found. */
	public final static int ERROR_NOT_FOUND = 1;

	/** Resource was found but is a duplicate. */
	public final static int ERROR_DUPLICATE = 2;

	/** Resource was found but is invalid (e.g. validation failed). */
	public final static int ERROR_INVALID = 3;

	/** Access denied. */
	public final static int ERROR_ACCESS_DENIED = 32;
	
	public final static int ERROR_CONFLICT = 33;
	
	public final static int ERROR_TIMEOUT = 34;

	public final static int ERROR_LIMIT_REACHED = 35;

	public final static int ERROR_EXPIRED = 36;

	public final static int ERROR_CANCELLED = 37;
	
	/** Internal error that failed the operation. */
	public final static int ERROR_INTERNAL = 50;

	public final static int ERROR_CODE_256 = 256;
	
	public final static int ERROR_CODE_257 = 257;
	
	/** The offending object, if any. */
	private Object source = null;

	/** The error code. */
	private int errorCode;
	
	/**
	 * Constructs a new instance of this class with an explanatory message.
	 * 
	 * @param message the explanatory message
	 */
	public UserException(String message) {
		// No source is recorded and the code is ERROR_UNSPECIFIED.
		this(null, ERROR_UNSPECIFIED, message);
	}

	/**
	 * Constructs a new instance of this class with an error code and explanatory 
	 * message.
	 * 
	 * @param errorCode the error code
	 * @param message the explanatory message
	 */
	public UserException(int errorCode, String message) {
		this(null, errorCode, message);
	}

	/**
	 * Constructs a new instance of this class with an error code and explanatory 
	 * message. The supplied source parameter is set to the offending object.
	 * 
	 * @param source the offending object
	 * @param errorCode the error code
	 * @param message the explanotory message
	 */
	public UserException(Object source, int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
		this.source = source;
	}

	/**
	 * Constructs a new instance of this class using a formatted explanatory message with
	 * an error code. The supplied source parameter is set to the offending object.
	 * <p />
	 * <b>Example</b>
	 * <br />
	 * Exception using the formatted message <code>Too many choices ({0,number})</code>:
	 * <code>
	 * <pre>
	 * throw new UserException(userList, UserException.ERROR_UNSPECIFIED, &quot;Too many choices ({0,number})&quot;, userList.length);
	 * </pre>
	 * </code>
	 * 
	 * @param source the offending object
	 * @param errorCode the error code
	 * @param messageFormat the explanotory message in the object message format
	 * @param errorFormat the error number to include in the formatted message
	 * @see MessageFormat
	 */
	public UserException(Object source, int errorCode, String messageFormat, int errorFormat) {
		// The single integer fills {0}. For example, "Too many choices ({0,number})" with 12 gives
		// "Too many choices (12)".
		this(source, errorCode, MessageFormat.format(messageFormat, new Integer(errorFormat)));
	}

	/**
	 * Returns the error code.
	 * 
	 * @return the error code
	 */
	public int getErrorCode() {
		return errorCode;
	}
	
	public Object getSource() {
		return source;
	}
	
}
