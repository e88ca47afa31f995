package com.lanlenix.mvpnms.authentication.eid;

/**
 * The kinds of e-ID signing clients and signature formats; NONE when no client is chosen.
 */
public enum SignerType
{
	NEXUS_PERSONAL_XML_DIGSIG,
	IBM_CBT,
	NEXUS_PERSONAL,
	NETMAKER_NETID,
	NONE
}
