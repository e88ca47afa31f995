/*
 * Log entry holding one integer with a fixed severity of 32782 (0x800E, inside EventDispatcher's
 * reportable range). Its message is the value as text, and the string constructor parses the first
 * '|'-separated token back and skips the rest.
 */
package com.lanlenix.core.event;

import com.lanlenix.core.logging.LogEntry;

import java.util.StringTokenizer;

public class SingleValueEvent implements LogEntry
{
	/**
	 * Stays -1 when the string constructor finds no tokens, for example for "".
	 */
	private int value = -1;
	private final int category = 0;
	private boolean active;

	public SingleValueEvent(int value)
	{
		this.value = value;		
		this.active = true;
	}

	/* (non-Javadoc)
	 * @see com.lanlenix.core.logging.LogEntry#getSeverity()
	 */
	@Override
	public int getSeverity()
	{
		return 32782;
	}

	/* (non-Javadoc)
	 * @see com.lanlenix.core.logging.LogEntry#getMessage()
	 */
	@Override
	public String getMessage()
	{
		return "" + value;
	}
	public SingleValueEvent(String s)
	{
		StringTokenizer st = null;
		st = new StringTokenizer(s, "|");
		
		int i = 0;
		
		while (st.hasMoreElements())
		{
			switch (i++)
			{
				case 0 :
				{
					value = Integer.parseInt(st.nextToken());
					break;
				}
				default :
					st.nextToken();
			}
			if (EventDispatcher.eventFlag)
				break;
		}
	}
	/* (non-Javadoc)
	 * @see com.lanlenix.core.logging.LogEntry#isEnabled()
	 */
	@Override
	public boolean isEnabled()
	{
		// True only for events built from an int; parsed events keep the default of false.
		return active;
	}

	public int getValue()
	{
		return value;
	}

}
