/*
 * Adapts the plugin-side PluginLogHandler interface to the plugin manager's static logger, so that
 * each message a plugin logs through its handler reaches PluginManager.log's message sink at the
 * matching level. The owner reference is used only to answer getDirectory, which returns the
 * manager's directory. The logging methods go straight to the static log and do not touch the
 * owner.
 */
package com.lanlenix.core.plugins;

import com.lanlenix.core.plugins.plugin.PluginLogHandler;

import java.io.File;

/**
 *	Forwards plugin log messages to the plugin manager log.
 */
class PluginLogBridge implements PluginLogHandler {

	//-------------------------------------------------------------------------

    final PluginManager owner;
	PluginLogBridge(PluginManager owner) {
		this.owner = owner;
	}

	//-------------------------------------------------------------------------

	@Override
	public void debug(String message) {
		PluginManager.log.messageSink.debug(message);
	}

	//-------------------------------------------------------------------------

	@Override
	public void info(String message) {
		PluginManager.log.messageSink.info(message);
	}

	//-------------------------------------------------------------------------

	@Override
	public void warning(String message) {
		PluginManager.log.messageSink.warning(message);
	}

	//-------------------------------------------------------------------------

	@Override
	public void error(String message) {
		// The first argument is null here, while report passes a pattern string first and the
		// throwable last.
		PluginManager.log.messageSink.error(null, message);
	}

	//-------------------------------------------------------------------------

	@Override
	public void report(Throwable e) {
		PluginManager.log.messageSink.error("Plugin reported error {0}", e.toString(), e);
	}

	//-------------------------------------------------------------------------

	@Override
	public File getDirectory() { return owner.getDirectory(); }

	//-------------------------------------------------------------------------
}
