/*
 * Holds connection settings for one IBMRACF owner; timeoutMs starts at 500 and referrals are
 * followed by default.
 */
package com.lanlenix.mvpnms.authentication.ldap;

class RacfConfig
{
	final IBMRACF owner;
	
	String host = null;
	
	String bindUser = null;

	int timeoutMs = 500;

	String password = null;

	String baseDn = null;

	String searchFilter = null;

	boolean useSsl = false;

	boolean followReferrals = true;

	String domain = null;

	private RacfConfig(IBMRACF owner)
	{
		this.owner = owner;
	}

	RacfConfig(IBMRACF owner, RacfTag tag)
	{
		this(owner);
	}
}
