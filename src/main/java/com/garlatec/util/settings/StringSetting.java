package com.garlatec.util.settings;

/**
 * A text setting.
 */
public final class StringSetting extends Setting {

	public StringSetting(final String name) {
		super(name);
	}

	/**
	 * The configured text, or defaultValue when the setting is not configured.
	 */
	public String getValue(final String defaultValue) {
		final String value = getConfiguredValue();
		// The configured text comes trimmed; defaultValue is returned unchanged.
		return value == null ? defaultValue : value;
	}
}
