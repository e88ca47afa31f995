/*
 * Holds connection settings for one owning ActiveDirectory: domain, server, bind credentials,
 * search base, filter, port and TLS flag, each starting null, zero or false.
 */
package com.lanlenix.mvpnms.authentication.ldap;

class ActiveDirectoryConfig
{
	final ActiveDirectory owner;
	
	String domain = null;
	
	String server = null;
	
	String bindUser = null;
	
	String bindPassword = null;
	
	String searchBase = null;
	
	String filter = null;
	
	int port = 0;
	
	boolean secure = false;

	private ActiveDirectoryConfig(ActiveDirectory owner)
	{
		this.owner = owner;
	}

	/**
	 * Only the owner is stored; the tag argument is not kept.
	 */
	ActiveDirectoryConfig(ActiveDirectory owner, ActiveDirectoryTag tag)
	{
		this(owner);
	}
}
