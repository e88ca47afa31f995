package com.lanlenix.mvpnms.authentication.ldap;

import com.lanlenix.core.license.License;

/**
 * Directory login against IBM Tivoli Directory Server, which answers the password policy control;
 * users are found by uid.
 */
public class IBMDirectory extends LDAP
{
	@Override
	public String getName()
	{
		return "IBM Directory";
	}

	@Override
	protected String getLicenseSection()
	{
		return License.AUTH_IBM_TIVOLI;
	}

	@Override
	protected String getDefaultUserAttribute()
	{
		// Used when no "user attribute" is configured, so the built bind DN starts with uid=.
		return "uid";
	}
}
