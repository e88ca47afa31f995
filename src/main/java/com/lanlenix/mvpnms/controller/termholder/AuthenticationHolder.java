package com.lanlenix.mvpnms.controller.termholder;

import com.lanlenix.core.controller.authentication.AuthenticationMechanism;
import com.lanlenix.mvpnms.controller.authorization.AuthorizationRequest;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Term holder telling whether the request was authenticated with one authentication mechanism
 * (term "Authentication.&lt;mechanism name&gt;").
 */
public class AuthenticationHolder extends BaseTermHolder
{
  public static final int[] KEYS = new int[] { 1 };

  public static final int[] INDEXES = new int[] {};

  private String mLookupName;

  private int mMechanismId = -1;

  private long mTimeout = 0;

  public AuthenticationHolder()
  {
    super();
  }

  public AuthenticationHolder(String pName)
  {
    super();
    setName(pName);
  }

  public void setMechanism(AuthenticationMechanism pMechanism)
  {
    mMechanismId = pMechanism.getId();
  }

  public int getMechanismId()
  {
    return mMechanismId;
  }

  /**
   * Boolean: whether the mechanism is among the mechanisms of the request.
   */
  @Override
  public Object getValue(AuthorizationRequest pRequest)
  {
    Vector mechanisms = pRequest.getMechanisms();
    return Boolean.valueOf(mechanisms != null && mechanisms.contains(Integer.valueOf(mMechanismId)));
  }

  @Override
  public long computeTimeout(Object pValue)
  {
    return mTimeout;
  }

  @Override
  public void load(Hashtable pArguments) throws Exception
  {
  }

  @Override
  public String getLookupName()
  {
    return mLookupName;
  }

  @Override
  public void setLookupName(String pLookupName)
  {
    mLookupName = pLookupName;
  }
}
