package com.garlatec.authserver.agent;

import com.garlatec.identity.IdentityKeyStore;
import com.garlatec.identity.IdentityName;
import com.garlatec.net.ServerIdentity;

/**
 * The objective of this class is to identify the Authentication Server<br>
 */
public final class AuthServerIdentity extends ServerIdentity
{
	
	public AuthServerIdentity()
	{
		// Identity name used for this server's identity key store.
		super(new IdentityName("SgAuthServer"), new IdentityKeyStore());
	}

	/**
	 * Fixed subject name for this server's certificate.
	 */
	protected final String getSubjectDn()
	{
		return "CN=Authentication Server, OU=Stonegate, O=Example Org, C=FR";
	}

}
