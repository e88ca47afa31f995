package com.garlatec.util.settings;

/**
 * A yes/no setting; "true" (any case) enables it, any other configured text disables it.
 */
public final class BooleanSetting extends Setting {

	private final boolean defaultValue;

	public BooleanSetting(final String name, final boolean defaultValue) {
		super(name);
		this.defaultValue = defaultValue;
	}

	public boolean isEnabled() {
		final String value = getConfiguredValue();
		// Only an unset property gives the default; "yes" or "1" disable even a setting whose
		// default is true.
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}
}
