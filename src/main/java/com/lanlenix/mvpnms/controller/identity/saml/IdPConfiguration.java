/*
 * Stores the settings for one external identity provider as a persistent storage entity. These
 * cover the protocol type (PROTOCOL_SAML20 or PROTOCOL_WSPRIP), endpoint and realm URIs, and a CA
 * certificate. They also record which user attributes (UPN, mail, common name) are named and
 * whether each is enabled, plus request options such as signing, redirect binding and ForceAuthn.
 * The constructor fills first-time defaults and resetToDefaults restores a subset of them.
 * setDisplayName keeps the SuperStorageEntity name equal to the display name, and every other
 * value is read and written through plain accessors with no checks.
 */
package com.lanlenix.mvpnms.controller.identity.saml;

import com.lanlenix.core.certificate.CACertificate;
import com.lanlenix.core.storage.SuperStorageEntity;

public class IdPConfiguration extends SuperStorageEntity
{
	public final static String PROTOCOL_SAML20 = "saml20";
	public final static String PROTOCOL_WSPRIP = "wsprip";

	public final static int DEFAULT_PRIORITY = 5;
	/**
	 * Returned by getVersion for every instance. It is static and not final, so assigning it
	 * changes the version reported by all configurations at once.
	 */
	private static String defaultVersion = "21";

	private boolean mEnabled;
	private String mDisplayName;
	private CACertificate mCaCertificate;
	private String mMappedAttribute;

	private boolean mAllowUnknownUser;
	private String mIdentityProviderURL;
	private String mAudienceURI;
	private String mResourceRealmURI;
	private String mRequestorRealmURI;
	private String mType;
	/**
	 * Each attribute name is paired with an enabled flag. The setters are independent, so a name
	 * is kept while its flag is false and is still there when the flag is turned back on.
	 */
	private String mUpnAttribute;
	private boolean mUpnAttributeEnabled;
	private String mEmailAddressAttribute;
	private boolean mEmailAddressAttributeEnabled;
	private String mCommonNameAttribute;
	private boolean mCommonNameAttributeEnabled;
	private boolean mAcceptNotYetValidAssertions;
	private boolean mSignRequests;
	private boolean mHttpRedirectBinding;

	private String mSamlRequestIssuer;
	private boolean mForceAuthn;

	private String mUsernameAttribute;

	/**
	 * A new provider is enabled and uses PROTOCOL_WSPRIP. userPrincipalName is the only enabled
	 * attribute, and requests are signed and sent without redirect binding. The provider URL
	 * starts empty, while display name, mapped attribute, audience, realms, issuer and username
	 * attribute start null.
	 */
	public IdPConfiguration()
	{
		boolean savedFlag = SPConfiguration.stateFlag;

		mEnabled = true;
		mCaCertificate = null;
		mAllowUnknownUser = false;
		mIdentityProviderURL = "";
		mAudienceURI = null;
		mResourceRealmURI = null;
		mRequestorRealmURI = null;
		mType = PROTOCOL_WSPRIP;
		mUpnAttribute = "userPrincipalName";
		mUpnAttributeEnabled = true;
		mEmailAddressAttribute = "mail";
		mEmailAddressAttributeEnabled = false;
		mCommonNameAttribute = "cn";
		mCommonNameAttributeEnabled = false;
		mAcceptNotYetValidAssertions = true;
		mSignRequests = true;
		mHttpRedirectBinding = false;
		mSamlRequestIssuer = null;
		mForceAuthn = false;

		mUsernameAttribute = null;

		if (SuperStorageEntity.debugMode)
			SPConfiguration.stateFlag = !savedFlag;
	}

	@Override
	public String getVersion()
	{
		return defaultVersion;
	}

	public CACertificate getCaCertificate()
	{
		return mCaCertificate;
	}

	public void setCaCertificate(CACertificate caCert)
	{
		mCaCertificate = caCert;
	}

	public String getDisplayName()
	{
		return mDisplayName;
	}

	/**
	 * Also calls setName, so the storage entity name always follows the display name, including
	 * when null is passed.
	 */
	public void setDisplayName(String name)
	{
		mDisplayName = name;

		setName(name);
	}

	public String getMappedAttribute()
	{
		return mMappedAttribute;
	}

	public void setMappedAttribute(String value)
	{
		mMappedAttribute = value;
	}

	public boolean isEnabled()
	{
		return mEnabled;
	}

	public void setEnabled(boolean enabled)
	{
		mEnabled = enabled;
	}

	public String getIdentityProviderURL()
	{
		return mIdentityProviderURL;
	}

	public void setIdentityProviderURL(String mIdentityProviderURL)
	{
		this.mIdentityProviderURL = mIdentityProviderURL;
	}

	public String getAudienceURI()
	{
		return mAudienceURI;
	}

	public void setAudienceURI(String uri)
	{
		mAudienceURI = uri;
	}

	public boolean isAllowUnknownUser()
	{
		return mAllowUnknownUser;
	}

	public void setAllowUnknownUser(boolean value)
	{
		mAllowUnknownUser = value;
	}

	public String getResourceRealmURI()
	{
		return mResourceRealmURI;
	}

	public void setResourceRealmURI(String mResourceRealmURI)
	{
		this.mResourceRealmURI = mResourceRealmURI;
	}

	public String getRequestorRealmURI()
	{
		return mRequestorRealmURI;
	}

	public void setRequestorRealmURI(String mRequestorRealmURI)
	{
		this.mRequestorRealmURI = mRequestorRealmURI;
	}

	public String getType()
	{
		return mType;
	}

	public void setType(String mType)
	{
		this.mType = mType;
	}

	public String getUpnAttribute()
	{
		return mUpnAttribute;
	}

	public void setUpnAttribute(String mUpnAttribute)
	{
		this.mUpnAttribute = mUpnAttribute;
	}

	public boolean isUpnAttributeEnabled()
	{
		return mUpnAttributeEnabled;
	}

	public void setUpnAttributeEnabled(boolean enabled)
	{
		mUpnAttributeEnabled = enabled;
	}

	public String getCommonNameAttribute()
	{
		return mCommonNameAttribute;
	}

	public void setCommonNameAttribute(String mCommonNameAttribute)
	{
		this.mCommonNameAttribute = mCommonNameAttribute;
	}

	public boolean isCommonNameAttributeEnabled()
	{
		return mCommonNameAttributeEnabled;
	}

	public void setCommonNameAttributeEnabled(boolean mCommonNameAttributeEnabled)
	{
		this.mCommonNameAttributeEnabled = mCommonNameAttributeEnabled;
	}

	public String getEmailAddressAttribute()
	{
		return mEmailAddressAttribute;
	}

	public void setEmailAddressAttribute(String mEmailAddressAttribute)
	{
		this.mEmailAddressAttribute = mEmailAddressAttribute;
	}

	public boolean isEmailAddressAttributeEnabled()
	{
		return mEmailAddressAttributeEnabled;
	}

	public void setEmailAddressAttributeEnabled(boolean enabled)
	{
		mEmailAddressAttributeEnabled = enabled;
	}

	public boolean isAcceptNotYetValidAssertions()
	{
		return mAcceptNotYetValidAssertions;
	}

	public void setAcceptNotYetValidAssertions(boolean accept)
	{
		mAcceptNotYetValidAssertions = accept;
	}

	public boolean isSignRequests()
	{
		return mSignRequests;
	}

	public void setSignRequests(boolean signRequests)
	{
		mSignRequests = signRequests;
	}

	public boolean isHttpRedirectBinding()
	{
		return mHttpRedirectBinding;
	}

	public void setHttpRedirectBinding(boolean httpRedirectBinding)
	{
		mHttpRedirectBinding = httpRedirectBinding;
	}

	public String getSamlRequestIssuer()
	{
		return mSamlRequestIssuer;
	}

	public void setSamlRequestIssuer(String samlIssuer)
	{
		mSamlRequestIssuer = samlIssuer;
	}

	public String getUsernameAttribute()
	{
		return mUsernameAttribute;
	}

	public void setUsernameAttribute(String mUsernameAttribute)
	{
		this.mUsernameAttribute = mUsernameAttribute;
	}

	/**
	 * Returns the display name, which stays null until setDisplayName is called, so string
	 * concatenation prints null for an unnamed provider.
	 */
	@Override
	public String toString()
	{
		return mDisplayName;
	}

	/**
	 * Restores the attribute names and their enabled flags, the realm URIs, unknown-user handling
	 * and not-yet-valid acceptance to the constructor's values. It sets the protocol to
	 * PROTOCOL_SAML20, whereas the constructor uses PROTOCOL_WSPRIP. The enabled flag, provider
	 * URL, audience, CA certificate, signing, redirect binding, issuer, ForceAuthn, display name,
	 * and mapped and username attributes keep their current values.
	 */
	public void resetToDefaults()
	{
		mAllowUnknownUser = false;
		mResourceRealmURI = null;
		mRequestorRealmURI = null;
		mType = PROTOCOL_SAML20;
		mUpnAttribute = "userPrincipalName";
		mUpnAttributeEnabled = true;
		mEmailAddressAttribute = "mail";
		mEmailAddressAttributeEnabled = false;
		mCommonNameAttribute = "cn";
		mCommonNameAttributeEnabled = false;
		mAcceptNotYetValidAssertions = true;
	}

	public boolean isForceAuthn()
	{
		return mForceAuthn;
	}

	public void setForceAuthn(boolean forceAuth)
	{
		mForceAuthn = forceAuth;
	}

}
