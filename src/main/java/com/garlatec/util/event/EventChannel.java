package com.garlatec.util.event;

/**
 * Selects the events a handler receives.
 */
public interface EventChannel {

	/**
	 * Asked for every dispatched event; a RuntimeException thrown here is logged like a handler
	 * failure.
	 */
	boolean accepts(Event event);
}
