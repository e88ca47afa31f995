/*
 * Contract for objects that report validity and give a description.
 */
package com.lanlenix.core.util;

public interface Validatable {

	public boolean isValid();

	public String getDescription();
}
