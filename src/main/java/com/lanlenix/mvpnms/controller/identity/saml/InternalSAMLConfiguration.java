/*
 * Persistent settings for the built-in identity provider: an enabled flag and a server
 * certificate, stored under the fixed name INTERNAL_IDP_NAME.
 */
package com.lanlenix.mvpnms.controller.identity.saml;

import com.lanlenix.core.certificate.ServerCertificate;
import com.lanlenix.core.storage.SuperStorageEntity;

public class InternalSAMLConfiguration extends SuperStorageEntity
{
	public static final String INTERNAL_IDP_NAME = "InternalIdP";

	private boolean mEnabled;

	private ServerCertificate mServerCertificate;

	/**
	 * Only the name is set, so a new instance starts disabled and with a null certificate.
	 */
	public InternalSAMLConfiguration()
	{
		setName(INTERNAL_IDP_NAME);
	}

	public boolean isEnabled()
	{
		return mEnabled;
	}

	public void setEnabled(boolean enabled)
	{
		mEnabled = enabled;
	}

	public ServerCertificate getServerCertificate()
	{
		return mServerCertificate;
	}

	public void setServerCertificate(ServerCertificate serverCertificate)
	{
		mServerCertificate = serverCertificate;
	}
}
