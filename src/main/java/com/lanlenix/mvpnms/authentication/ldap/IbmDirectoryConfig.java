/*
 * Holds connection settings for one owning IBMDirectory, including user and group attribute names
 * and a case-insensitivity flag, all starting null, zero or false.
 */
package com.lanlenix.mvpnms.authentication.ldap;

class IbmDirectoryConfig
{
	final IBMDirectory owner;

	String hostName = null;

	String bindDn = null;

	String bindPassword = null;

	String searchBase = null;

	String userAttribute = null;

	String groupAttribute = null;

	String filter = null;

	boolean secure = false;

	int port = 0;

	boolean ignoreCase = false;

	private IbmDirectoryConfig(IBMDirectory owner)
	{
		this.owner = owner;
	}

	/**
	 * Only the owner is stored; the tag is not kept.
	 */
	IbmDirectoryConfig(IBMDirectory owner, IbmDirectoryTag tag)
	{
		this(owner);
	}
}
