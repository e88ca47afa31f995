package com.garlatec.authserver.method;

import com.garlatec.h2a.mgtserver.AuthenticationServerConfiguration;
import com.garlatec.h2a.mgtserver.EntityChangeEvent;
import com.garlatec.util.event.Event;
import com.garlatec.util.event.EventChannel;
import com.garlatec.util.event.EventHandler;
import com.garlatec.util.notification.NotificationSubscription;

/**
 * Follows changes of the authentication server configuration: a created or modified one replaces
 * the stored methods and drops the manager's caches.
 */
final class AuthMethodNotificationSubscription extends EventHandler implements NotificationSubscription {

	private final AuthMethodManager owner;

	AuthMethodNotificationSubscription(AuthMethodManager owner) {
		super(new EventChannel() {
			public boolean accepts(Event event) {
				return event instanceof EntityChangeEvent
						&& ((EntityChangeEvent) event).getEntity() instanceof AuthenticationServerConfiguration;
			}
		});
		this.owner = owner;
	}

	public void onEvent(Event event) {
		EntityChangeEvent change = (EntityChangeEvent) event;
		// A deleted configuration (type 2) leaves the stored methods as they are.
		if (change.getChangeType() != 2) {
			owner.updateMethods(((AuthenticationServerConfiguration) change.getEntity()).getAuthenticationMethods());
			owner.clearCache();
		}
	}
}
