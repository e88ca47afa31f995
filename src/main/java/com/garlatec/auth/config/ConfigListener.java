package com.garlatec.auth.config;

/**
 * Told when a part of the server configuration has changed.
 */
public interface ConfigListener {

	/**
	 * Carries no detail of what changed.
	 */
	void configurationChanged();
}
