package com.garlatec.authserver.method;

import com.garlatec.h2a.mgtserver.AuthenticationMethod;
import com.garlatec.h2a.mgtserver.AuthenticationServerConfiguration;
import com.garlatec.h2a.mgtserver.EntityChangeEvent;
import com.garlatec.util.event.Event;
import com.garlatec.util.event.EventChannel;
import com.garlatec.util.event.EventHandler;
import com.garlatec.util.notification.NotificationSubscription;

import java.util.List;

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
		// The casts hold because the channel passes only EntityChangeEvents whose entity is a
		// configuration.
		EntityChangeEvent change = (EntityChangeEvent) event;
		// A deleted configuration (type 2) leaves the stored methods as they are.
		if (change.getChangeType() != 2) {
			List<AuthenticationMethod> methods = ((AuthenticationServerConfiguration) change.getEntity()).getAuthenticationMethods();
			// registered as AuthMethodSubscriber.onStart does: the methods this server runs (class 34)
			AuthMethodManager.getStorage(owner).clear();
			for (AuthenticationMethod method : methods) {
				if (method.getType().getServerClassId() == 34) {
					AuthMethodManager.getStorage(owner).registerMethod(method);
				}
			}
			// updateMethods receives the full list, not only the class 34 methods.
			owner.updateMethods(methods);
			// The caches are dropped last, once storage and the methods hold the new set.
			owner.clearCache();
		}
	}
}
