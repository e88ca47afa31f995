package com.lanlenix.core.plugins.plugin;

import com.lanlenix.core.storage.SuperStorageEntity;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Base class handling default properties, localized strings and logging for plugins.
 */
public abstract class AbstractPlugin implements Plugin {

	private static final String PLUGIN_NAME_KEY = "plugin.name";
	private static final String PLUGIN_DESCRIPTION_KEY = "plugin.description";

	/**	Settings or properties. */
	private PluginConstants defaults;

	/**	Logging interface back to plugin manager. */
	private PluginLogHandler logHandler;

	//-------------------------------------------------------------------------

	/**
	 *	Gets the name of the locale resource bundle.
	 *	<p>
	 *	The subclass may override this method and return a different
	 *	resource bundle locale name.
	 *
	 *	@return	Locale file name, default value concatenates the class
	 *			package name and ".locale".
	 */
	protected String getBundleName() {
		// For a plugin in package a.b this gives "a.b.locale"; it fails if the class has no
		// package.
		return this.getClass().getPackage().getName() + ".locale";
	}

	//-------------------------------------------------------------------------

	/**	Gets the resource path of the default properties.
	 *	<p>
	 *	The subclass may override this method and return a different
	 *	default properties file location.
	 *
	 *	@return	Plugin default properties, default value
	 *				package name converted to a slash/file path +
	 *				"/defaults.properties".
	 */
	protected String getDefaultsPath() {
		// Package a.b gives "/a/b/defaults.properties", an absolute resource path.
		return "/" + this.getClass().getPackage().getName().replace('.', '/') + "/defaults.properties";
	}

	//-------------------------------------------------------------------------

	/** Needs to be overriden. */
    protected abstract int[] getSelectIds();
    
	//-------------------------------------------------------------------------

	/**
	 *	Gets visible plugin name using internationalized
	 *	string in "plugin.name".
	 */
	@Override
	public String getName2(Locale locale) {
		return getLocalizedString(locale, PLUGIN_NAME_KEY);
	}

	//-------------------------------------------------------------------------

	/**
	 *	Gets visible plugin description using internationalized
	 *	string in "plugin.description".
	 */
	@Override
	public String getDescription(Locale locale) {
		return getLocalizedString(locale, PLUGIN_DESCRIPTION_KEY);
	}

	//-------------------------------------------------------------------------

	/**
	 *	Sets the log handler and, on first call, loads the default
	 *	properties of the plugin.
	 */
	@Override
	public void initialize(PluginLogHandler handler) {
		// Defaults are loaded only once; later calls just replace the handler.
		int flag = PluginProperties.flag;
		logHandler = handler;
		
	   if (defaults == null) {
			defaults = new PluginConstants();
			try {
				// A missing resource gives null, so load throws and the catch logs warnings,
				// leaving defaults empty.
				InputStream input = getClass().getResourceAsStream(getDefaultsPath());
				Properties props = new Properties();
				props.load(input);
				input.close();
				Enumeration keys = props.keys();
				while (keys.hasMoreElements()) {
					String key = (String) keys.nextElement();
					// All values are stored as strings; typed getters parse them later.
					defaults.setString(key, props.getProperty(key));
					if (flag != 0)
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The path is part of the pattern text given to MessageFormat.
				warning("Could not load default properties from " + getDefaultsPath());
				warning(e.toString());
			}
		}
		
	}

	//-------------------------------------------------------------------------

	/**
	 * Initiates and performs shutdown procedure for this plugin.
	 * <p>
	 *	Must store any information needed while the plugin is not in
	 *	operation.
	 */
	@Override
	public void shutdown() {
	}

	//-------------------------------------------------------------------------

	/**
	 *	Upgrades from old version to current version.
	 *	<p>
	 *	Most plugins don't need to do anything here, except if they are
	 *	adding something new and don't want to annoy the user with asking
	 *	from him what to do.
	 *
	 *	@param	fromMajor	The previous major version number.
	 *	@param	fromMinor	The previous minor version number.
	 */
	@Override
	public void upgrade(int fromMajor, int fromMinor) {
	}

	//-------------------------------------------------------------------------

	/**	Tests if the version of this plugin is newer than
	 *	the specified version.
	 *	<p>
	 *	@param	major	The major version number to compare to.
	 *	@param	minor	The minor version number to compare to.
	 *	@return	True when this version is newer, false if it is same or older.
	 */
	protected boolean isNewerThan(int major, int minor) {
		// Same version returns false: 1.2 against 1.2 is not newer.
		return getMajorVersion() > major || getMajorVersion() == major && getMinorVersion() > minor;
	}

	//-------------------------------------------------------------------------

	/**	Gets the select id based on select alternative localization code.
	 *	<p>
	 *	This is just a convenience method because one would normally want
	 *	to have the original localization code in one locale code sequence.
	 *
	 *	@param	selectValue		Localized code.
	 *
	 *	@return	The id or -1 if not found.
	 */
	protected int getSelectIndex(String selectValue) {
		int flag = PluginProperties.flag;

		// Ids and values pair up by position, so both arrays must have the same length.
		int selectIds[] = getSelectIds();
		if (selectIds == null)
			return -1;

		String selectValues[] = getSelectValues();
		if (selectValues == null)
			return -1;

		if (selectValues.length != selectIds.length)
			return -1;

		for (int loop = 0; loop < selectValues.length; loop++) {
			// A null entry in selectValues throws NullPointerException.
			if (selectValues[loop].equals(selectValue)) {
				return selectIds[loop];
			}
			if (flag != 0)
				break;
		}

		return -1;
	}

	//-------------------------------------------------------------------------

	protected void debug(String pattern, Object... objects) {

		// Uses MessageFormat, so single quotes in the pattern are treated as quoting.
		String message = MessageFormat.format(pattern, objects);
		
		if (logHandler != null) {
			logHandler.debug(message);
            if (PluginProperties.flag == 0) return;
		}
        
		System.err.println("Plugin Log:DEBUG:" + message );
	}

	protected void info(String pattern, Object... objects) {

		String message = MessageFormat.format(pattern, objects);
		
		if (logHandler != null) {
			logHandler.info(message);
            if (PluginProperties.flag == 0) return;
		}
        
		System.err.println("Plugin Log:INFO:" + message );
	}

	protected void warning(String pattern, Object... objects) {

		String message = MessageFormat.format(pattern, objects);
		
		if (logHandler != null) {
			logHandler.warning(message);
            if (PluginProperties.flag == 0) return;
		}
		
		System.err.println("Plugin Log:WARNING:" + message );
	}

	protected void error(String pattern, Object... objects) {

		String message = MessageFormat.format(pattern, objects);
		
		if (logHandler != null) {
			logHandler.error(message);
            if (PluginProperties.flag == 0) return;
		}
		
		System.err.println("Plugin Log:SEVERE:" + message );
	}

	protected void report(Throwable e) {

		if (logHandler != null) {
			logHandler.report(e);
            if (PluginProperties.flag == 0) return;
		}
		
		System.err.print("Plugin Log:REPORT:");
		e.printStackTrace(System.err);
	}
	
	protected PluginLogHandler getLogHandler() {
		return logHandler;
	}

	//-------------------------------------------------------------------------

	@Override
	public String getDisplayName(String key, Locale locale) {
		return getLocalizedString(locale, key + ".disp");
	}
	/**
	 *	Gets localized description for the setting.
	 *
	 *	@param	key		Setting key.
	 *
	 *	@param	locale	Setting locale.
	 *
	 *	@return	Localized description.
	 */
	@Override
	public String getDescription(String key, Locale locale) {
		return getLocalizedString(locale, key + ".desc");
	}

	/**
	 *	Gets the unit display value or returns null
	 *	if no unit is set.
	 *
	 *	@param	key			Setting key.
	 *
	 *	@param	locale		Setting locale.
	 *
	 *	@return	Localized unit display value or null.
	 */
	@Override
	public String getUnit(String key, Locale locale) {
		// allowNull lets a missing unit return null instead of "[key.unit]".
		return getLocalizedString(locale, key + ".unit", null, true);
	}

	@Override
	public String getSelectDisplay(String key, String value, Locale locale) {
		return getLocalizedString(locale, key + ".select." + value);
	}

	//-------------------------------------------------------------------------

	/**
	 *	Gets the localized string of the given key.
	 */
	protected String getLocalizedString(Locale locale, String key) {
		return getLocalizedString(locale, key, null);
	}

	//-------------------------------------------------------------------------

	/**
	 *	Gets localized string with MessageFormat parameter substitution.
	 *
	 *	@param	locale
	 *	@param	key
	 *	@param	params
	 */
	protected String getLocalizedString(Locale locale, String key, Object params[]) {
		return getLocalizedString(locale, key, params, false);
	}

	//-------------------------------------------------------------------------

	/**
	 *	Just like in getLocalizedString() but if allowNull is set and the
	 *	key is not found in the properties it will return null, not the [key]
	 *	specification.
	 */
	protected String getLocalizedString(Locale locale, String key, Object params[], boolean allowNull) {

		String string;
		ResourceBundle bundle;
		ClassLoader cl = this.getClass().getClassLoader();

		try {
			// Loaded through the plugin's own class loader so the bundle is found in the plugin
			// jar.
			bundle = ResourceBundle.getBundle(getBundleName(), locale, cl);
			string = bundle.getString(key);
		} catch (Exception e) { // return the [key] string without formatting.
			if (allowNull) {
				return null;
			}
			warning("Did not find resource key '" + key + "' in locale");
			// A missing key is shown as "[key]", for example "[plugin.name]".
			return "[" + key + "]";
		}
		
		try {
			// With null params the pattern is still parsed, so quotes and braces in the text are
			// processed.
			return MessageFormat.format(string, params);
		} catch (Exception e) {
			warning("Could not format locale message '" + string + "' key '" + key + "'; " + e.toString());
			// Falls back to the raw, unformatted text.
			return string;
		}
	}

	//-------------------------------------------------------------------------

	/**
	 *	Gets a clone of the setting store.
	 *
	 *	@return	The plugin settings.
	 */
	@Override
	public PluginConstants getSettings() {
		// Callers get a copy and cannot change the stored defaults; throws NullPointerException
		// before initialize.
		return (PluginConstants) defaults.clone();
	}

	//-------------------------------------------------------------------------

	/**
	 *	Makes the internal string for plugin tracking.
	 *
	 *	@return	Plugin identifier.
	 */
	@Override
	public String toString() {
		int flag = PluginProperties.flag;
		StringBuffer buffer = new StringBuffer();
		// Result looks like: id (1.2) "Name".
		buffer.append(getIdentifier()).append(' ');
		buffer.append('(').append(getMajorVersion()).append('.');
		buffer.append(getMinorVersion()).append(')').append(' ');
		buffer.append('"').append(getName2(Locale.getDefault())).append('"');
		String result = buffer.toString();
		if (flag != 0)
			SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;
        return result;
	}

	//-------------------------------------------------------------------------
	
}
