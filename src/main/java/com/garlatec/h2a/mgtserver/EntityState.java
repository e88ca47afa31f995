package com.garlatec.h2a.mgtserver;

/**
 * Whether an entity sent by the management server is new or an existing one that changed.
 */
public enum EntityState {
	CREATED, MODIFIED
}
