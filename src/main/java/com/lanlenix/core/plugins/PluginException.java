package com.lanlenix.core.plugins;

/**
 * Exception containing plugin specific error codes.
 */
public class PluginException extends Exception {
	/**	Flag indicating problem while loading a plugin. */
	final static public int ERROR_LOAD = 1;
	/**	Flag indicating problem with the plugin configuration.
	 */
	final static public int ERROR_CONFIG = 2;
	/**	Flag indicating security problem with a plugin.
	 */
	final static public int ERROR_SECURITY = 3;
	/**	Flag indicating IO problem with a plugin or
	 *	with accessing plugin environment data.
	 */
	final static public int ERROR_IO = 4;

	/**
	 * Stays 0 only if a caller passes 0; the defined codes run 1 to 4.
	 */
	private int errorCode = 0;

	//-------------------------------------------------------------------------

	/**
	 *	Constructor.
	 *
	 */
	public PluginException(String message, int errorCode) {
		// The code is not part of the message text.
		super(message);
		this.errorCode = errorCode;
	}

	//-------------------------------------------------------------------------

	/**
	 *	Constructor.
	 *
	 */
	public PluginException(String message, Throwable cause, int errorCode) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	//-------------------------------------------------------------------------

	/**	Gets the error code.
	 *
	 *	@return	One of the ERROR_xxx values.
	 */
	public int getErrorCode() { return errorCode; }

	//-------------------------------------------------------------------------
	
}
