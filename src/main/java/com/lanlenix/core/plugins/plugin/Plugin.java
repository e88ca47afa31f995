package com.lanlenix.core.plugins.plugin;

import java.util.HashMap;
import java.util.Locale;

/**
 * Plugin interface that all plugins must implement.
 *
 */
public interface Plugin {

    void initialize(PluginLogHandler handler);

	void upgrade(int fromMajor, int fromMinor);

	void shutdown();

	/**
	 * Takes a PluginConstants as its first argument.
	 */
	HashMap<String, String> getLocalizedMap(PluginConstants key, Locale locale);
	
	String getIdentifier();

	int getMajorVersion();

	int getMinorVersion();

	String getName2(Locale locale);

	String getDescription(Locale locale);

	/**
	 *	Gets an array of values to display.
	 *
	 *	@return	Array of possible values.
	 */
	String[] getSelectValues();

	String getDisplayName(String key, Locale locale);

	String getDescription(String key, Locale locale);
	
	/**
	 *	Gets unit of measure
	 *	(when null then don't add any units).
	 *
	 *	@param	locale	Current locale.
	 */
	String getUnit(String key, Locale locale);

	/**
	 * Separate from the stored settings; what counts is up to each implementation.
	 */
	boolean hasSetting(String key);

	boolean removeSetting(String key);

	/**
	 *	Gets a setting value range minimum (included).
	 */
	int getMinimum(String key);

	/**
	 *	Gets a setting value range maximum (included).
	 */
	int getMaximum(String key);

	/**
	 *	Gets a setting default value.
	 */
	int getDefaultValue(String key);

	/**
	 *	Gets the select values of a property.
	 *
	 *	@param	key		Setting key.
	 */
	String[] getPropertySelectValues(String key);
	String getSelectDisplay(String key, String value, Locale locale);


	/**
	 * AbstractPlugin returns a copy here.
	 */
	PluginConstants getSettings();

	
}
