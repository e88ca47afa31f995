package com.garlatec.h2a.mgtserver;

import com.garlatec.util.event.Event;

/**
 * A configuration entity was created (1), deleted (2) or modified (4) on the management server.
 */
public class EntityChangeEvent implements Event {

	private static final long serialVersionUID = 1L;

	private final int changeType;
	private final Object entity;

	/**
	 * The codes 1, 2 and 4 are separate bits. Any int is kept without a check.
	 */
	public EntityChangeEvent(final int changeType, final Object entity) {
		this.changeType = changeType;
		this.entity = entity;
	}

	public int getChangeType() {
		return changeType;
	}

	public Object getEntity() {
		return entity;
	}
}
