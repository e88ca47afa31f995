package com.lanlenix.mvpnms.authentication.ldap;

import com.lanlenix.core.license.License;

/**
 * Directory login against the RACF database through the z/OS LDAP server (SDBM), where a user is
 * racfid=USER under the profiletype=user base set as search base.
 */
public class IBMRACF extends LDAP
{
	@Override
	public String getName()
	{
		return "IBM RACF";
	}

	@Override
	protected String getLicenseSection()
	{
		return License.AUTH_IBM_RACF;
	}

	@Override
	protected String getDefaultUserAttribute()
	{
		// Used when no "user attribute" is configured. Without a service account the bind DN
		// becomes racfid=USER followed by the search base.
		return "racfid";
	}
}
