package com.lanlenix.mvpnms.authentication.ldap;

import com.lanlenix.core.license.License;

/**
 * Directory login against Novell eDirectory; users are found by cn.
 */
public class NovellDirectory extends LDAP
{
	@Override
	public String getName()
	{
		return "Novell Directory";
	}

	@Override
	protected String getLicenseSection()
	{
		return License.AUTH_NOVELL_EDIRECTORY;
	}

	@Override
	protected String getDefaultUserAttribute()
	{
		// eDirectory names users by cn; this is the name attribute used when no other is set.
		return "cn";
	}
}
