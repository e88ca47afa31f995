package com.garlatec.util.notification;

/**
 * A subscription to notifications of the management server.
 */
public interface NotificationSubscription {

	/**
	 * May throw any exception; unsubscribe declares no checked exception.
	 */
	void subscribe() throws Exception;

	void unsubscribe();
}
