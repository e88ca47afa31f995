package com.lanlenix.core.event;

import java.util.StringTokenizer;

/**
 * The stored form of an alert event (code 32785, written as a CategoryEvent): the alert type.
 */
public class AlertEvent
{
	private int content = -1;

	/**
	 * Reads the alert type, the first '|' token of a CategoryEvent message.
	 */
	public AlertEvent(String message)
	{
		// Only the first token is read; a non-numeric token makes the constructor throw
		// NumberFormatException.
		StringTokenizer st = new StringTokenizer(message, "|");
		if (st.hasMoreTokens())
			content = Integer.parseInt(st.nextToken().trim());
	}

	/**
	 * The alert type, or -1 for an empty message.
	 */
	public int getContent()
	{
		return content;
	}
}
