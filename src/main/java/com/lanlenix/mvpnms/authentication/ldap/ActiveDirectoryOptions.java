/*
 * Holds Active Directory connection and caching settings for one owner; port starts at 500 and
 * cacheMs at zero.
 */
package com.lanlenix.mvpnms.authentication.ldap;

class ActiveDirectoryOptions
{
	final ActiveDirectory owner;

	String server = null;

	String domain = null;

	int port = 500;

	String searchBase = null;

	boolean secure = false;

	String filter = null;

	String bindDn = null;

	String bindPassword = null;

	long cacheMs;

	boolean enabled = false;

	private ActiveDirectoryOptions(ActiveDirectory owner)
	{
		this.owner = owner;
	}

	/**
	 * Creation needs a tag instance, but only the owner is stored.
	 */
	ActiveDirectoryOptions(ActiveDirectory owner, ActiveDirectoryTag tag)
	{
		this(owner);
	}

}
