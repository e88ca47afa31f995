package com.lanlenix.mid.radius.sockets;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Turns a {@link MessageKeys} key into the text sent to the user, from messages.properties in
 * this package. A key with no text is returned as it is.
 */
public class MessageFactory
{
	private static final String BUNDLE = MessageFactory.class.getPackage().getName() + ".messages";

	private MessageFactory()
	{
	}

	/**
	 * The text of the key with {n} replaced by the arguments; without arguments the text is
	 * returned as written. A null key gives null.
	 */
	public static String format(Text key, Object... args)
	{
		if (key == null)
			return null;
		String text = getMessage(key);
		// Without arguments the text is not parsed, so quotes and {n} stay as written.
		if (args == null || args.length == 0)
			return text;
		return MessageFormat.format(text, args);
	}

	/**
	 * The text of the key, for a reply message.
	 */
	public static String create(Text key)
	{
		return format(key);
	}

	/**
	 * The unformatted text of the key.
	 */
	public static String getMessage(Text key)
	{
		if (key == null)
			return null;
		try
		{
			// The bundle is looked up for the default locale on every call.
			return ResourceBundle.getBundle(BUNDLE).getString(key.toString());
		}
		catch (MissingResourceException e)
		{
			// A missing bundle or key shows the key itself, so a reply never lacks text.
			return key.toString();
		}
	}
}
