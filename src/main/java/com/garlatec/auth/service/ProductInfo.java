package com.garlatec.auth.service;

/**
 * Product facts of the authentication server.
 */
public enum ProductInfo {
	/**
	 * A single constant, so the enum is the one shared instance.
	 */
	INSTANCE;

	public String getName() {
		return "Authentication Server";
	}
}
