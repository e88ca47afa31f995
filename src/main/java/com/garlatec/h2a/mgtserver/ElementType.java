package com.garlatec.h2a.mgtserver;

/**
 * Kinds of configuration elements of the management server.
 */
public enum ElementType {
	AUTH_SRV_DOMAIN
}
