package com.garlatec.h2a.mgtserver.model;

/**
 * Kind of node a server announces itself as to the management server.
 */
public enum ComponentType {
	/**
	 * The only kind this enum declares.
	 */
	COMPONENT_AUTH_SERVER_NODE
}
