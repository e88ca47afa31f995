package com.garlatec.util.event;

import com.garlatec.util.events.EventDispatcher;
import com.garlatec.util.events.EventSubscription;

/**
 * Receives, while subscribed, the dispatched events that its channel accepts.
 */
public abstract class EventHandler implements EventSubscription {

	private final EventChannel channel;

	protected EventHandler(final EventChannel channel) {
		this.channel = channel;
	}

	public final EventChannel getChannel() {
		return channel;
	}

	/**
	 * Called in the dispatching thread; a RuntimeException is logged and does not reach the
	 * dispatcher's caller.
	 */
	public abstract void onEvent(Event event);

	public void subscribe() {
		// The dispatcher ignores a second subscribe of the same handler.
		EventDispatcher.getInstance().addHandler(this);
	}

	public void unsubscribe() {
		EventDispatcher.getInstance().removeHandler(this);
	}
}
