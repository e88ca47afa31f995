/*
 * Holds per-server settings for one IBMDirectory; port starts at 500, referrals are followed by
 * default and options starts null.
 */
package com.lanlenix.mvpnms.authentication.ldap;

class IbmDirectoryServerConfig
{
	final IBMDirectory owner;

	String name = null;

	String bindDn = null;

	int port = 500;

	String filter = null;

	String searchBase = null;

	String attribute = null;

	boolean useTls = false;

	boolean followReferrals = true;

	IbmDirectoryOptions options = null;

	private IbmDirectoryServerConfig(IBMDirectory owner)
	{
		this.owner = owner;
	}

	/**
	 * Only the owner is stored; the tag is not kept.
	 */
	IbmDirectoryServerConfig(IBMDirectory owner, IbmDirectoryTag tag)
	{
		this(owner);
	}
}
