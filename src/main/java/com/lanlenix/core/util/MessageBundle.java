package com.lanlenix.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The messages of one package, read from <code>messages.properties</code> in that package's
 * resource folder (e.g. com/lanlenix/core/launcher/messages.properties for the bundle
 * "com.lanlenix.core.launcher"), with <code>messages_xx.properties</code> and
 * <code>messages_xx_YY.properties</code> for a locale on top. A name that has no such folder is
 * read as a base name instead (e.g. "com.lanlenix.mvpnms.messages" reads
 * com/lanlenix/mvpnms/messages.properties). A key that is missing gives "[key]" from getText,
 * getMessage and getTextWithArgument(s); getString throws MissingResourceException for it, as
 * ResourceBundle does.
 */
public class MessageBundle {

	public static boolean debugFlag;

	public static boolean once;

	private static final String FILE_NAME = "messages";

	private static final String SUFFIX = ".properties";

	/**
	 * The name given to getBundle.
	 */
	private final String name;

	/**
	 * The most specific bundle found; null when no resource was found.
	 */
	private ResourceBundle bundle;

	private MessageBundle(String name) {
		this.name = name;
	}

	public static MessageBundle getBundle(String name) {
		return getBundle(name, Locale.getDefault());
	}

	public static MessageBundle getBundle(String name, Locale locale) {
		return load(MessageBundle.class.getClassLoader(), name, locale);
	}

	public static MessageBundle getBundle(ClassLoader loader, String name) {
		return load(loader, name, Locale.getDefault());
	}

	private static MessageBundle load(ClassLoader loader, String name, Locale locale) {
		// A null loader (a class of the bootstrap loader gives one) falls back to this class's
		// loader.
		if (loader == null) {
			loader = MessageBundle.class.getClassLoader();
		}
		MessageBundle messages = new MessageBundle(name);
		// Dots become slashes, so "com.lanlenix.core.launcher" gives com/lanlenix/core/launcher.
		String path = name.replace('.', '/');
		// messages.properties inside the package folder comes first; the name is read as a base
		// name only when none of those files exist.
		messages.bundle = messages.chain(loader, path + "/" + FILE_NAME, locale);
		if (messages.bundle == null) {
			messages.bundle = messages.chain(loader, path, locale);
		}
		return messages;
	}

	/**
	 * Reads base.properties, then base_language.properties and base_language_COUNTRY.properties,
	 * each one falling back to the one before. Returns the last one found, or null.
	 */
	private ResourceBundle chain(ClassLoader loader, String base, Locale locale) {
		String[] candidates = { base, base + "_" + locale.getLanguage(), base + "_" + locale.getLanguage() + "_" + locale.getCountry() };
		ResourceBundle parent = null;
		for (int i = 0; i < candidates.length; i++) {
			// An empty language or country leaves a trailing "_", and that candidate and all later
			// ones are skipped. For example, locale "de" with no country stops after base_de.
			if (i > 0 && candidates[i].endsWith("_")) {
				break;
			}
			// A missing file is skipped, and the next file found still chains to the last one
			// found.
			InputStream in = loader.getResourceAsStream(candidates[i] + SUFFIX);
			if (in == null) {
				continue;
			}
			try {
				parent = new FallbackBundle(this, in, parent);
			} catch (IOException e) {
				// an unreadable file is skipped
			} finally {
				try {
					// The stream is closed right after construction, so the bundle may not read it
					// later.
					in.close();
				} catch (IOException e) {
					// ignored
				}
			}
		}
		return parent;
	}

	/**
	 * @return the name this bundle was loaded for
	 */
	public String getName() {
		return name;
	}

	/**
	 * The text of key.
	 *
	 * @throws MissingResourceException when the key is missing
	 */
	public String getString(String key) {
		if (bundle == null) {
			// No file was found for this name, so every key counts as missing.
			throw new MissingResourceException("No messages for " + name, name, key);
		}
		return bundle.getString(key);
	}

	/**
	 * The text of key, or "[key]" when the key is missing.
	 */
	public String getText(String key) {
		try {
			return getString(key);
		} catch (MissingResourceException e) {
			// The key in brackets makes a missing text visible instead of failing.
			return "[" + key + "]";
		}
	}

	/**
	 * Same as getText.
	 */
	public String getMessage(String key) {
		return getText(key);
	}

	/**
	 * The text of key with {0} replaced by argument; "[key]" when the key is missing.
	 */
	public String getTextWithArgument(String key, String argument) {
		return getTextWithArguments(key, new String[] { argument });
	}

	/**
	 * The text of key with {0}, {1}... replaced by arguments (MessageFormat rules); "[key]" when
	 * the key is missing.
	 */
	public String getTextWithArguments(String key, String[] arguments) {
		String text;
		try {
			text = getString(key);
		} catch (MissingResourceException e) {
			return "[" + key + "]";
		}
		return format(text, arguments);
	}

	/**
	 * Formats pattern with arguments by MessageFormat rules.
	 */
	public String format(String pattern, Object[] arguments) {
		// MessageFormat treats an apostrophe as a quote, so a literal one must be written as ''.
		return MessageFormat.format(pattern, arguments);
	}
}
