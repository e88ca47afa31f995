package com.garlatec.util.events;

/**
 * Something that receives events while subscribed.
 */
public interface EventSubscription {

	void subscribe();

	void unsubscribe();
}
