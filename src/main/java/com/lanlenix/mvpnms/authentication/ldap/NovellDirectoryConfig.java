/*
 * Holds connection settings for one NovellDirectory; timeoutMs starts at 500 and referrals are
 * followed by default.
 */
package com.lanlenix.mvpnms.authentication.ldap;

class NovellDirectoryConfig
{
	final NovellDirectory owner;

	String host = null;

	String bindDn = null;

	int timeoutMs = 500;

	String password = null;

	String searchBase = null;

	String filter = null;

	boolean secure = false;

	boolean followReferrals = true;

	private NovellDirectoryConfig(NovellDirectory owner)
	{
		this.owner = owner;
	}

	/**
	 * Only the owner is stored; the tag is not kept.
	 */
	NovellDirectoryConfig(NovellDirectory owner, NovellTag tag)
	{
		this(owner);
	}

}
