package com.lanlenix.mvpnms.controller.identity.saml;

import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.SuperStorageEntity;

import java.util.List;

/**
 * Settings for one service provider served by the internal identity provider: where its
 * assertions go (the SAML assertion consumer URL, or the WS-Federation realm) and the access
 * expression that applies to its users. Stored under its name.
 */
public class SPConfiguration extends SuperStorageEntity
{
	/** A static flag left by obfuscation; IdPConfiguration toggles it under debugMode. */
	public static boolean stateFlag;

	/**
	 * New service providers start enabled.
	 */
	private boolean mEnabled = true;
	private String mConsumerUrl;
	private String mRealm;
	/**
	 * Kept as Object; this class neither checks nor converts its type.
	 */
	private Object mExpression;

	public SPConfiguration()
	{
	}

	/**
	 * Only the name is set; consumer URL, realm and expression stay null until set.
	 */
	public SPConfiguration(String name)
	{
		setName(name);
	}

	/** All stored service provider configurations of the class. */
	public static List loadAll(Class type) throws StorageException
	{
		return findAll(type);
	}

	public boolean isEnabled()
	{
		return mEnabled;
	}

	public void setEnabled(boolean enabled)
	{
		mEnabled = enabled;
	}

	/** The AssertionConsumerServiceURL the service provider's AuthnRequests carry. */
	public String getConsumerUrl()
	{
		return mConsumerUrl;
	}

	public void setConsumerUrl(String consumerUrl)
	{
		mConsumerUrl = consumerUrl;
	}

	/** The WS-Federation realm (wtrealm) of the service provider; null for SAML only. */
	public String getRealm()
	{
		return mRealm;
	}

	public void setRealm(String realm)
	{
		mRealm = realm;
	}

	/** The access expression set on authorization requests for this service provider. */
	public Object getExpression()
	{
		return mExpression;
	}

	public void setExpression(Object expression)
	{
		mExpression = expression;
	}
}
