/*
 * A log entry carrying one integer value, with a fixed severity and the value as its message text.
 * The string constructor splits on '|' and parses the first token as the value, so a message such
 * as "7" rebuilds an event with value 7.
 */
package com.lanlenix.core.event;

import com.lanlenix.core.logging.LogEntry;

import java.util.StringTokenizer;

/**
 * This event presents a category event.
 */
public class CategoryEvent implements LogEntry
{
	public final static int TYPE_0 = 0;
	public final static int TYPE_1 = 1;
	public final static int TYPE_2 = 2;
	public final static int TYPE_3 = 3;
	public final static int TYPE_4 = 4;
	public final static int TYPE_5 = 5;
	public final static int TYPE_6 = 6;
	public final static int TYPE_7 = 7;
	public final static int TYPE_8 = 8;
	public final static int TYPE_9 = 9;
	public static final int TYPE_10 = 10;
	public static final int TYPE_11 = 11;
	public static final int TYPE_12 = 12;
	public static final int TYPE_13 = 13;
	public static final int TYPE_14 = 14;
	public static final int TYPE_15 = 15;

	private int value;
	private final int category = 0;
	private boolean active;

	public CategoryEvent(int value)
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
		// 32785 is 0x8011, inside the 0x8000 to 0x8014 range that EventDispatcher treats as
		// reportable.
		return 32785;
	}

	/* (non-Javadoc)
	 * @see com.lanlenix.core.logging.LogEntry#getMessage()
	 */
	@Override
	public String getMessage()
	{
		return "" + value;
	}
	public CategoryEvent(String s)
	{
		StringTokenizer st = null;

		st = new StringTokenizer(s, "|");
		
		int i = 0;
		
		while (st.hasMoreElements())
		{
			// Because of the post-increment, only the first token reaches case 0; later tokens are
			// read and discarded.
			switch (i++)
			{
				case 0 :
				{
					// A first token that is not an integer throws NumberFormatException out of the
					// constructor.
					value = Integer.parseInt(st.nextToken());
				};
				break;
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
		// True only for events built from an int; the string constructor leaves active at its
		// default of false.
		return active;
	}

	public int getValue()
	{
		return value;
	}

}
