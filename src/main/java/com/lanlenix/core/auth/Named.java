package com.lanlenix.core.auth;

/**
 * Objects that hold a name.
 *
 */
public interface Named {
    /**
	 * Get the name of the object.
	 */
	public String getName();
}
