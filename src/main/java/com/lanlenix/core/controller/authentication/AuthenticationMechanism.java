package com.lanlenix.core.controller.authentication;

import com.lanlenix.core.controller.oath.Provider;
import com.lanlenix.core.controller.oath.ProviderIdentifier;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.SuperStorageEntity;

import java.util.List;
import java.util.Vector;

/**
 * A configured authentication mechanism (method): the plugin class that implements it, whether it
 * is in use, its servers, policies and key and value configurations. The name is the storage name.
 * <p>
 * One fact is read under several names: the mechanism type is the name (getMechanismType, as the
 * upgrade stores "InternalIdP"); the implementation class is getClassName,
 * getMethodClassName and getImplementationClass; being in use is isEnabled and isActive; a
 * password in front of the one-time password is usesPassword and isPasswordRequired, typed in one
 * go with it isPasswordCombined and isPasswordAndOtpCombined.
 */
public class AuthenticationMechanism extends SuperStorageEntity
{
  /**
   * Keep this value so serialized mechanisms stay readable after compatible changes.
   */
  private static final long serialVersionUID = 3121860389187331549L;

  private int mId;
  private String mClassName;
  /**
   * A new mechanism starts enabled.
   */
  private boolean mEnabled = true;
  private int mOrder;
  private String mDn;

  /** 0: the setting is a string (getStringSetting); otherwise it is the key data. */
  private int mSettingType;
  private String mStringSetting;
  private String mKeyId;
  private byte[] mData;

  private boolean mReturnSignature;
  private boolean mPasswordRequired;
  private boolean mPasswordCombined;
  private Long mProviderId;

  private int mExtendedMode;
  /**
   * The lists start empty, never null, until a setter replaces them.
   */
  private Vector<MechanismConfiguration> mExtendedProperties = new Vector<MechanismConfiguration>();
  private Vector<MechanismConfiguration> mConfigurations = new Vector<MechanismConfiguration>();
  private Vector mPolicies = new Vector();
  private Vector<MechanismServer> mServers = new Vector<MechanismServer>();

  public AuthenticationMechanism()
  {
  }

  /**
   * All stored mechanisms.
   */
  public static List loadAll(Class type) throws StorageException
  {
    return findAll(type);
  }

  public int getId()
  {
    return this.mId;
  }

  public void setId(int id)
  {
    this.mId = id;
  }

  public String getClassName()
  {
    return this.mClassName;
  }

  public void setClassName(String className)
  {
    this.mClassName = className;
  }

  public String getMethodClassName()
  {
    return getClassName();
  }

  public String getImplementationClass()
  {
    return getClassName();
  }

  /**
   * The type and the name are one field: setting either changes both.
   */
  public String getMechanismType()
  {
    return getName();
  }

  public void setMechanismType(String mechanismType)
  {
    setName(mechanismType);
  }

  public boolean isEnabled()
  {
    return this.mEnabled;
  }

  public void setEnabled(boolean enabled)
  {
    this.mEnabled = enabled;
  }

  public boolean isActive()
  {
    return isEnabled();
  }

  public int getOrder()
  {
    return this.mOrder;
  }

  public void setOrder(int order)
  {
    this.mOrder = order;
  }

  public String getDn()
  {
    return this.mDn;
  }

  public void setDn(String dn)
  {
    this.mDn = dn;
  }

  public int getSettingType()
  {
    return this.mSettingType;
  }

  public void setSettingType(int settingType)
  {
    this.mSettingType = settingType;
  }

  public String getStringSetting()
  {
    return this.mStringSetting;
  }

  public void setStringSetting(String stringSetting)
  {
    this.mStringSetting = stringSetting;
  }

  public String getKeyId()
  {
    return this.mKeyId;
  }

  public void setKeyId(String keyId)
  {
    this.mKeyId = keyId;
  }

  /**
   * The key data, kept under the given key id.
   */
  public void setData(byte[] data, String keyId)
  {
    this.mData = data;
    this.mKeyId = keyId;
  }

  /**
   * Returns the stored array itself, so changes to it change the mechanism's key data.
   */
  public byte[] getKeyBytes()
  {
    return this.mData;
  }

  public boolean isReturnSignature()
  {
    return this.mReturnSignature;
  }

  public void setReturnSignature(boolean returnSignature)
  {
    this.mReturnSignature = returnSignature;
  }

  public boolean usesPassword()
  {
    return this.mPasswordRequired;
  }

  public boolean isPasswordRequired()
  {
    return usesPassword();
  }

  public void setPasswordRequired(boolean passwordRequired)
  {
    this.mPasswordRequired = passwordRequired;
  }

  public boolean isPasswordCombined()
  {
    return this.mPasswordCombined;
  }

  public boolean isPasswordAndOtpCombined()
  {
    return isPasswordCombined();
  }

  public void setPasswordCombined(boolean passwordCombined)
  {
    this.mPasswordCombined = passwordCombined;
  }

  /**
   * The OATH token provider of an OATH mechanism, or null when none is set. Only the provider's id
   * is kept, so the result is a provider carrying that id alone.
   */
  public Provider getProvider()
  {
    if (this.mProviderId == null)
      return null;
    Provider provider = new Provider();
    provider.setId(this.mProviderId);
    return provider;
  }

  public void setProvider(ProviderIdentifier provider)
  {
    // A null provider clears the stored id.
    this.mProviderId = provider == null ? null : provider.getId();
  }

  public int getExtendedMode()
  {
    return this.mExtendedMode;
  }

  public void setExtendedMode(int extendedMode)
  {
    this.mExtendedMode = extendedMode;
  }

  public Vector getExtendedProperties()
  {
    return this.mExtendedProperties;
  }

  /**
   * The setters keep the vector passed in, so later changes by the caller show here.
   */
  public void setExtendedProperties(Vector extendedProperties)
  {
    this.mExtendedProperties = extendedProperties;
  }

  /**
   * The mechanism's own list, not a copy.
   */
  public Vector getConfigurations()
  {
    return this.mConfigurations;
  }

  public void setConfigurations(Vector configurations)
  {
    this.mConfigurations = configurations;
  }

  public Vector getPolicies()
  {
    return this.mPolicies;
  }

  public void setPolicies(Vector policies)
  {
    this.mPolicies = policies;
  }

  public Vector getServers()
  {
    return this.mServers;
  }

  public void setServers(Vector servers)
  {
    this.mServers = servers;
  }

  /**
   * Lists the configurations and servers in full; key data and the string setting are left out.
   */
  public String toString()
  {
    return "AuthMech(id=" + this.mId + ",name=" + getName() + ",class=" + this.mClassName + ",enabled=" + this.mEnabled
        + ",confs=" + this.mConfigurations + ",servers=" + this.mServers + ")";
  }
}
