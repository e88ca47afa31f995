/*
 * Holds one mapping between a user attribute name and a SAML attribute name, tagged with one of
 * the TYPE_ constants. The type is a plain int, so any value can be stored and nothing here checks
 * it against the constants.
 */
package com.lanlenix.mvpnms.controller.identity.saml;

import com.lanlenix.core.storage.StorageResettable;

public class AttributeMapping implements StorageResettable
{
	public final static int TYPE_NONE = 0;
	public final static int TYPE_USER = 1;
	public final static int TYPE_SAML = 2;
	public final static int TYPE_FIXED = 3;
	public final static int TYPE_SCRIPT = 4;

	private int mAttributeType;
	private String mUserAttribute;
	private String mSAMLAttribute;

	/**
	 * Starts with an empty SAML attribute but a null user attribute, so callers of
	 * getUserAttribute must handle null.
	 */
	public AttributeMapping()
	{
		mAttributeType = TYPE_NONE;
		mSAMLAttribute = "";
	}

	public AttributeMapping(String userAttribute, String samlAttribute)
	{
		mAttributeType = TYPE_NONE;
		mUserAttribute = userAttribute;
		mSAMLAttribute = samlAttribute;
	}

	public AttributeMapping(int attrType, String userAttribute, String samlAttribute)
	{
		mAttributeType = attrType;
		mUserAttribute = userAttribute;
		mSAMLAttribute = samlAttribute;
	}

	public int getAttributeType()
	{
		return mAttributeType;
	}

	public void setAttributeType(int aType)
	{
		mAttributeType = aType;
	}

	public String getUserAttribute()
	{
		return mUserAttribute;
	}

	public void setUserAttribute(String value)
	{
		mUserAttribute = value;
	}

	public String getSAMLAttribute()
	{
		return mSAMLAttribute;
	}

	public void setSAMLAttribute(String value)
	{
		mSAMLAttribute = value;
	}

	// interface com.lanlenix.core.storage.StorageResettable
	@Override
	public void clear()
	{
	}

	/**
	 * Resets only the type to TYPE_NONE; both attribute names keep their values.
	 */
	public void resetAttributeType()
	{
		mAttributeType = TYPE_NONE;
	}
}
