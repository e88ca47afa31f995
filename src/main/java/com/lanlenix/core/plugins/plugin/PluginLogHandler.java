package com.lanlenix.core.plugins.plugin;

import java.io.File;

/**
 *	An interface used to send log message back to the plugin manager.
 */
public interface PluginLogHandler {

	/**	Log debug message.
	 *
	 *	@param	s	The message.
	 */
	public void	debug(String s);

	/**	Log information message.
	 *
	 *	@param	s	The message.
	 */
	public void	info(String s);

	/**	Log warning.
	 *
	 *	@param	s	The message.
	 */
	public void	warning(String s);

	/**	Log error message.
	 *
	 *	@param	s	The message.
	 */
	public void	error(String s);

	/**	Report an exception to the user.
	 *
	 *	@param	t	The exception to report.
	 */
	public void	report(Throwable t);

	/**	Gets the data directory or null.
	 *
	 *	@return	File object that should point to an existing directory or
	 *			null when a directory can not be determined.
	 */
	public File getDirectory();
}
