/*
 * Holds cache, verbosity, retry and refresh-time settings for one IBMDirectory; numeric fields
 * start at zero.
 */
package com.lanlenix.mvpnms.authentication.ldap;

class IbmDirectoryOptions
{
	final IBMDirectory owner;
	
	boolean useCache = false;

	boolean verbose = false;

	int retries = 0;

	long lastRefresh = 0;

	long cacheExpiry;

	private IbmDirectoryOptions(IBMDirectory owner)
	{
		this.owner = owner;
	}

	IbmDirectoryOptions(IBMDirectory owner, IbmDirectoryTag tag)
	{
		this(owner);
	}

}
