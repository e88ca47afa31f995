package com.lanlenix.core.event;

import com.lanlenix.core.logging.LogEntry;

/**
 * Entry point used by controllers to publish report events; they go to the EventDispatcher.
 */
public class EventService
{
	private static EventService instance;

	private EventService()
	{
	}

	/**
	 * Synchronized so that two threads calling first never create two instances.
	 */
	public static synchronized EventService getInstance()
	{
		if (instance == null)
			instance = new EventService();
		return instance;
	}

	/**
	 * Publishes the entry through the EventDispatcher, which logs it if the license allows.
	 */
	public void publish(LogEntry entry)
	{
		// Same dispatcher that EventManager.addListener posts to.
		EventDispatcher.getInstance().submit(entry);
	}
}
