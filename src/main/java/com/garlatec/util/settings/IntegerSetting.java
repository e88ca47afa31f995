package com.garlatec.util.settings;

/**
 * A whole-number setting; a configured text that is not a number gives the default.
 */
public final class IntegerSetting extends Setting {

	private final int defaultValue;

	public IntegerSetting(final String name, final int defaultValue) {
		super(name);
		this.defaultValue = defaultValue;
	}

	public int intValue() {
		final String value = getConfiguredValue();
		if (value == null) {
			return defaultValue;
		}
		try {
			// The text comes trimmed, so " 42 " gives 42; "4.2" or a value beyond int range gives
			// the default.
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
