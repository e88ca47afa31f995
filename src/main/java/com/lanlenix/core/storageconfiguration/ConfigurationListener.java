package com.lanlenix.core.storageconfiguration;

/**
 * Told by StorageConfiguration when the configuration of the entity class it was added for
 * changes. reload() re-reads everything; configurationChanged() names the changed entity.
 */
public interface ConfigurationListener {

	/**
	 * An exception thrown here is logged by StorageConfiguration, and the other listeners are
	 * still told.
	 */
	void reload() throws ConfigurationException;

	void configurationChanged(ListenerBinding binding) throws ConfigurationException;
}
