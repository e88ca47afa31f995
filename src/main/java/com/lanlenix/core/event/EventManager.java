package com.lanlenix.core.event;

import com.lanlenix.core.logging.LogEntry;

/**
 * Entry point used by services to post their own events; they go to the EventDispatcher.
 */
public class EventManager
{
	private static EventManager instance;

	private EventManager()
	{
	}

	/**
	 * Synchronized so that concurrent first calls create a single instance.
	 */
	public static synchronized EventManager getInstance()
	{
		if (instance == null)
			instance = new EventManager();
		return instance;
	}

	/**
	 * Posts the entry to the EventDispatcher, which logs it if the license allows.
	 */
	public void addListener(LogEntry entry)
	{
		// Same route as EventService.publish; both feed the one dispatcher.
		EventDispatcher.getInstance().submit(entry);
	}
}
