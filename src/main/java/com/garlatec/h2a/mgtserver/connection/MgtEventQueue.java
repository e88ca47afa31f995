package com.garlatec.h2a.mgtserver.connection;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

import org.apache.log4j.Logger;

/**
 * Events for the management server. They are kept in order while the node is not connected and
 * sent once the queue is resumed; an event that fails to go out stays first in the queue and the
 * queue suspends until the next resume.
 */
public final class MgtEventQueue {

	private static final Logger logger = Logger.getLogger("com.garlatec.h2a.mgtserver.connection");

	private static final MgtEventQueue instance = new MgtEventQueue();

	private final Deque<String> events = new ArrayDeque<String>();
	private boolean resumed;

	private MgtEventQueue() {
	}

	public static MgtEventQueue getInstance() {
		return instance;
	}

	public synchronized void post(String event) {
		events.addLast(event);
		if (resumed) {
			flush();
		}
	}

	public synchronized void resume() {
		resumed = true;
		flush();
	}

	public synchronized void suspend() {
		resumed = false;
	}

	/**
	 * Drops the events not sent yet.
	 */
	public synchronized void clear() {
		events.clear();
	}

	public synchronized int size() {
		return events.size();
	}

	private void flush() {
		while (!events.isEmpty()) {
			try {
				// The event is removed only after the request returns, so one that fails stays
				// first and goes out again, still in order, on the next resume.
				MgtSessionManager.getInstance().request(events.peekFirst());
				events.removeFirst();
			} catch (IOException e) {
				logger.warn("Management event not sent, kept for the next connection: " + events.peekFirst(), e);
				// From here on, post() only queues until resume() is called again.
				resumed = false;
				return;
			}
		}
	}
}
