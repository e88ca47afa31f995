package com.lanlenix.mvpnms.authentication.ldap;

import com.lanlenix.core.license.License;
import com.lanlenix.mvpnms.authentication.MechanismInfo;

import java.util.Vector;

import javax.naming.NamingException;

/**
 * Directory login against Active Directory, where users are found by sAMAccountName. Without a
 * service account the user binds by user principal name: the name as given when it has a domain
 * part, else name@domain with the configured "domain".
 */
public class ActiveDirectory extends LDAP
{
	static final String DOMAIN_KEY = "domain";

	String domain;

	@Override
	public String getName()
	{
		return "Active Directory";
	}

	@Override
	protected String getLicenseSection()
	{
		return License.AUTH_ACTIVE_DIRECTORY;
	}

	@Override
	protected String getDefaultUserAttribute()
	{
		return "sAMAccountName";
	}

	@Override
	boolean configure(MechanismInfo info)
	{
		// The domain is reset so a removed setting does not linger after reconfiguring. Of several
		// matching entries, the last one wins.
		domain = null;
		Vector entries = info.getConfigurations();
		for (int i = 0; entries != null && i < entries.size(); i++)
		{
			com.lanlenix.core.controller.authentication.MechanismConfiguration entry =
					(com.lanlenix.core.controller.authentication.MechanismConfiguration) entries.get(i);
			if (DOMAIN_KEY.equalsIgnoreCase(entry.getKey()))
				domain = entry.getValue();
		}
		// The common settings are read there. That returns false without a server or search base.
		return super.configure(info);
	}

	@Override
	protected String bindName(String url, String username) throws NamingException
	{
		if ((bindDn == null || bindDn.length() == 0) && domain != null && domain.length() > 0)
			return username.indexOf('@') > 0 ? username : username + "@" + domain;
		return super.bindName(url, username);
	}
}
