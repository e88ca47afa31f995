package com.lanlenix.core.config;

import com.lanlenix.core.common.BaseConfiguration;
import com.lanlenix.core.common.CoreSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * The node's local settings, read from LocalConfiguration.xml (LOCAL_CONFIG_PATH). Keys are
 * '.'-separated element paths, e.g. "com.lanlenix.core.id" is &lt;com&gt;&lt;lanlenix&gt;&lt;core&gt;&lt;id&gt;.
 * A missing key gives the default the caller passes; setLocal changes a key and writes the file.
 */
public class Configuration extends BaseConfiguration {

	/**
	 * The application's data directory.
	 */
	public static final String APP_ID = CoreSettings.APP_ID;

	/**
	 * The local settings file: the system property com.lanlenix.core.configuration.localfile, by
	 * default data/LocalConfiguration.xml below the working directory.
	 */
	public static final String LOCAL_CONFIG_PATH = System.getProperty("com.lanlenix.core.configuration.localfile",
			APP_ID + "/LocalConfiguration.xml");

	/**
	 * Type given to BaseConfiguration for the local settings.
	 */
	private static final int TYPE_LOCAL = 1;

	private static Configuration instance = null;

	private final File file;

	public static synchronized Configuration getInstance() {
		if (instance == null) {
			// LOCAL_CONFIG_PATH is read from the system property once, at class load, so setting
			// the property later has no effect.
			instance = new Configuration(new File(LOCAL_CONFIG_PATH));
		}
		return instance;
	}

	/**
	 * Reads the settings from file; a missing file gives empty settings.
	 */
	Configuration(File file) {
		super(TYPE_LOCAL);
		this.file = file;
		// Reload runs here, after file is set, because openStream reads this.file; the superclass
		// constructor runs too early for that.
		reload();
	}

	@Override
	public InputStream openStream() {
		try {
			// A directory or missing path gives null and thus empty settings; a file vanishing
			// before opening is caught the same way.
			return file.isFile() ? new FileInputStream(file) : null;
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/**
	 * The value of key, or defaultValue when the key is missing or empty.
	 */
	public String getText(String key, String defaultValue) {
		String value = getString(key);
		return (value == null) ? defaultValue : value;
	}

	/**
	 * Same as getText.
	 */
	public String getString(String key, String defaultValue) {
		return getText(key, defaultValue);
	}

	/**
	 * The value of key as an int, or defaultValue when the key is missing or not a number.
	 */
	public int getInt(String key, int defaultValue) {
		String value = getString(key);
		if (value == null)
			return defaultValue;
		try {
			// Surrounding whitespace is allowed: " 42 " gives 42, while "4.2" gives the default.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Sets key to value and writes the settings file.
	 *
	 * @return false if the file could not be written
	 */
	public synchronized boolean setLocal(String key, String value) {
		// The value is set in memory first and stays there even when the file cannot be written.
		setValue(key, value);
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.isDirectory())
			parent.mkdirs();
		try {
			// Written as UTF-8; the writer is closed even when writeTo fails, and a failed open or
			// close gives false.
			Writer writer = new OutputStreamWriter(new java.io.FileOutputStream(file), StandardCharsets.UTF_8);
			try {
				return writeTo(writer);
			} finally {
				writer.close();
			}
		} catch (java.io.IOException e) {
			return false;
		}
	}
}
