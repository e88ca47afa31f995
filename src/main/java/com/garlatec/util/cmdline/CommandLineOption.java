package com.garlatec.util.cmdline;

/**
 * An option "-name value" of a tool, or a switch "-name" without a value.
 */
public final class CommandLineOption {

	private final String name;
	private final String description;
	private final String defaultValue;
	private final boolean required;
	private final boolean switchOption;

	/**
	 * A required option with a value.
	 */
	public CommandLineOption(final String name, final String description) {
		// No default, so validate fails until the option is given.
		this(name, description, null, true);
	}

	public CommandLineOption(final String name, final String description, final String defaultValue, final boolean required) {
		this(name, description, defaultValue, required, false);
	}

	/**
	 * Package-private, so switches such as COMMON_OPTION are made only inside this package.
	 */
	CommandLineOption(final String name, final String description, final String defaultValue, final boolean required, final boolean switchOption) {
		this.name = name;
		this.description = description;
		this.defaultValue = defaultValue;
		this.required = required;
		this.switchOption = switchOption;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public boolean isRequired() {
		return required;
	}

	boolean isSwitch() {
		return switchOption;
	}

	/**
	 * The value given in the parsed command line, else the default (null when there is none).
	 */
	public String getValue(final CommandLine parsed) {
		final String value = parsed.getValue(name);
		return value != null ? value : defaultValue;
	}

	/**
	 * Whether the parsed command line gives this option.
	 */
	public boolean isSet(final CommandLine parsed) {
		// Unlike getValue, the default does not count here; a given switch reads as "true".
		return parsed.getValue(name) != null;
	}
}
