/*
 * Receives connector events as a type string and a detail string.
 */
package com.lanlenix.core.connector;

public interface ConnectorCallback {
	public void onEvent(String type, String detail);
}
