package com.lanlenix.core.storageconfiguration;

/**
 * The storage configuration could not be loaded or changed.
 */
public class StorageConfigurationException extends Exception {

	/**
	 * The class adds no fields, so one fixed version number is enough.
	 */
	private static final long serialVersionUID = 1L;
}
