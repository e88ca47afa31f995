/*
 * Logging sink for connectors; the argument array may be null.
 */
package com.lanlenix.core.connector;

public interface ConnectorLogger {
	void log(String component, String label, String text);

	void logMessage(String text, Object args[]);

	void logError(String text, Object args[]);
}
