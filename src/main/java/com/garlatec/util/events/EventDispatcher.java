package com.garlatec.util.events;

import com.garlatec.util.event.Event;
import com.garlatec.util.event.EventHandler;
import com.garlatec.util.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * Hands each dispatched event, in the caller's thread, to the subscribed handlers whose channel
 * accepts it. A failing handler is logged and does not stop the others.
 */
public final class EventDispatcher implements EventDispatcherRemote {

	private static final Logger logger = LoggerFactory.getLogger("com.garlatec.util.events");

	private static final EventDispatcher instance = new EventDispatcher();

	/**
	 * Copy-on-write: handlers may subscribe or unsubscribe during a dispatch, while the running
	 * loop keeps its snapshot.
	 */
	private final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();

	private EventDispatcher() {
	}

	public static EventDispatcher getInstance() {
		return instance;
	}

	public void addHandler(final EventHandler handler) {
		// Subscribing twice adds the handler once, so it gets each event once.
		if (!handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public void removeHandler(final EventHandler handler) {
		handlers.remove(handler);
	}

	public void dispatch(final Event event) {
		// Handlers are called in the order they subscribed.
		for (EventHandler handler : handlers) {
			try {
				if (handler.getChannel().accepts(event)) {
					handler.onEvent(event);
				}
			} catch (RuntimeException e) {
				logger.error("Event handler failed on " + event, e);
			}
		}
	}
}
