package com.garlatec.auth.service;

import com.garlatec.h2a.mgtserver.Domain;
import com.garlatec.h2a.mgtserver.EntityChangeEvent;
import com.garlatec.util.event.Event;
import com.garlatec.util.event.EventChannel;

/**
 * Accepts the changes of authentication server domains.
 */
public final class DomainEventFilter implements EventChannel {

	public boolean accepts(final Event event) {
		// Only the entity's class is checked, so every change type passes, deletions included.
		return event instanceof EntityChangeEvent && ((EntityChangeEvent) event).getEntity() instanceof Domain;
	}
}
