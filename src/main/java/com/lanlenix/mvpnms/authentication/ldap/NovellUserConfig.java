/*
 * Holds user and group lookup settings for one NovellDirectory, including paging and nesting
 * options.
 */
package com.lanlenix.mvpnms.authentication.ldap;

class NovellUserConfig
{
	final NovellDirectory owner;

	String userDn = null;

	String userName = null;

	String password = null;

	String ldapAttribute = null;

	String groupDn = null;

	int maxResults = 0;

	boolean includeNested = false;

	int pageSize = 0;

	String filter = null;

	/**
	 * Starts at Integer.MIN_VALUE, below any priority that can be assigned.
	 */
	int priority = Integer.MIN_VALUE;

	/**
	 * enabled is the only flag that starts true.
	 */
	boolean enabled = true;

	boolean cached = false;

	boolean readOnly = false;

	boolean verified = false;

	private NovellUserConfig(NovellDirectory owner)
	{
		this.owner = owner;
	}

	NovellUserConfig(NovellDirectory owner, NovellTag tag)
	{
		this(owner);
	}

}
