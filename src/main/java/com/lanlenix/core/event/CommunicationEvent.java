package com.lanlenix.core.event;

import java.util.StringTokenizer;

/**
 * The stored form of a communication event (code 32782, written as a SingleValueEvent): the
 * event type.
 */
public class CommunicationEvent
{
	private int content = -1;

	/**
	 * Reads the event type, the first '|' token of a SingleValueEvent message.
	 */
	public CommunicationEvent(String message)
	{
		// Only the first '|' token is used; an empty message keeps -1, and a non-numeric token
		// throws NumberFormatException.
		StringTokenizer st = new StringTokenizer(message, "|");
		if (st.hasMoreTokens())
			content = Integer.parseInt(st.nextToken().trim());
	}

	/**
	 * The event type, or -1 for an empty message.
	 */
	public int getContent()
	{
		return content;
	}
}
