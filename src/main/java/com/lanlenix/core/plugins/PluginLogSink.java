package com.lanlenix.core.plugins;

/**	Sink for "local" plugin log messages.
 *	<p>
 *	Implementors of this interface can
 *	provide specialized handling of certain
 *	log messages.
 *	<p>
 *
 */
public interface PluginLogSink {

	/**	Log information message.
	 *
	 *	@param	string	The message.
	 */
	void info(String string);

	/**
	 *	@see info(String)
	 */
	void warning(String string);

	/**
	 *	@see info(String)
	 */
	void error(String string);

}
