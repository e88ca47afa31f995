package com.garlatec.util.settings;

/**
 * A named setting. Its configured value is the system property of the same name; a setting
 * that is not configured gives its default.
 */
public abstract class Setting {

	private final String name;

	protected Setting(final String name) {
		this.name = name;
	}

	public final String getName() {
		return name;
	}

	/**
	 * The configured text, or null when the setting is not configured.
	 */
	protected final String getConfiguredValue() {
		// Read on every call, so a property changed at run time takes effect at the next read;
		// blanks are trimmed.
		final String value = System.getProperty(name);
		return value == null ? null : value.trim();
	}

	@Override
	public String toString() {
		return name;
	}
}
