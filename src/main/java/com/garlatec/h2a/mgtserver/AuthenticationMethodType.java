package com.garlatec.h2a.mgtserver;

/**
 * The method families the authentication server runs itself.
 */
public enum AuthenticationMethodType {
	TYPE_P_PASSWORD,
	TYPE_P_CHALLENGE,
	TYPE_P_MOBILE,
	TYPE_P_SYNCHRONIZED
}
