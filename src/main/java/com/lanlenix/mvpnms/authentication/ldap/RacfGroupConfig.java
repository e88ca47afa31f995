/*
 * Holds user, group, profile and dataset settings for one IBMRACF owner; attempts starts at zero
 * and active at false.
 */
package com.lanlenix.mvpnms.authentication.ldap;

class RacfGroupConfig
{
	final IBMRACF owner;

	String userId = null;

	String groupName = null;

	String profile = null;

	String dataset = null;

	String password = null;

	int attempts = 0;

	boolean active = false;

	private RacfGroupConfig(IBMRACF owner)
	{
		this.owner = owner;
	}

	RacfGroupConfig(IBMRACF owner, RacfTag tag)
	{
		this(owner);
	}
}
