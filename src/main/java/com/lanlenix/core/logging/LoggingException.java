package com.lanlenix.core.logging;

/**
 * A checked exception that carries only a message.
 */
public class LoggingException extends Exception {
	/**
	 * Create a new LoggingException with the specified message.
	 * 
	 * @param msg the message
	 */
	public LoggingException(String msg) {
		super(msg);
	}
}
