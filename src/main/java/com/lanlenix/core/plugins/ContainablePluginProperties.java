package com.lanlenix.core.plugins;

import com.lanlenix.core.plugins.plugin.PluginConstants;
import com.lanlenix.core.plugins.plugin.PluginProperties;
import com.lanlenix.core.storage.StorageResettable;

/**
 * Plugin properties that can be stored inside an entity (an access rule, an SMS channel),
 * registered in the storage as "PluginProperties".
 */
public class ContainablePluginProperties extends PluginConstants implements StorageResettable {

	public ContainablePluginProperties() {
	}

	/**
	 * A copy of the values of other (none if other is null).
	 */
	public ContainablePluginProperties(PluginProperties other) {
		// A null other leaves the new properties empty, as the no-argument constructor does.
		if (other != null) {
			for (String key : other.keys()) {
				// Keys are set one at a time through setString, with the value getString returns
				// for a null default.
				setString(key, other.getString(key, null));
			}
		}
	}

	/**
	 * Same as setStringArray.
	 */
	public void setStrings(String key, String[] items) {
		setStringArray(key, items);
	}

	/**
	 * Removes every value.
	 */
	@Override
	public void clear() {
		// Empties the values map inherited from PluginConstants; new keys can be set afterwards.
		values.clear();
	}
}
