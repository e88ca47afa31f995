package com.garlatec.h2a.mgtserver;

/**
 * What a certificate is issued for.
 */
public enum CertificateTypes {
	/** Identity of an authentication server node. */
	AUTH_SERVER,
	/** A peer's certificate seen on a connection. */
	PEER
}
