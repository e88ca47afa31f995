package com.lanlenix.mvpnms.controller.termholder;

import com.lanlenix.core.controller.authentication.AuthenticationMechanism;
import com.lanlenix.core.session.AuthenticationMethod;
import com.lanlenix.core.session.Session2;
import com.lanlenix.core.session.SessionManager;
import com.lanlenix.core.session.SessionManager2;
import com.lanlenix.mvpnms.controller.authorization.AuthorizationRequest;

import java.util.Hashtable;
import java.util.List;

/**
 * Term holder telling whether the request was authenticated with one authentication mechanism
 * (term "Authentication.&lt;mechanism name&gt;").
 */
public class AuthenticationHolder extends BaseTermHolder
{
  public static final int[] KEYS = new int[] { 1 };

  public static final int[] INDEXES = new int[] {};

  private String mLookupName;

  /**
   * -1 until setMechanism is called.
   */
  private int mMechanismId = -1;

  /**
   * computeTimeout returns this for every value; nothing here changes it from zero.
   */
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
   * Boolean: whether the mechanism is among the mechanisms that authenticated the request's session.
   */
  @Override
  public Object getValue(AuthorizationRequest pRequest)
  {
    // A request without a session id gives false without asking the session manager.
    if (pRequest.getSessionId() == null)
    {
      return Boolean.FALSE;
    }
    // The manager is released in finally, on every return and on exceptions.
    SessionManager2 manager = SessionManager.getInstance().acquireManager();
    try
    {
      Session2 session = manager.getSession(pRequest.getSessionId());
      // A missing session, or one without methods, gives false.
      List methods = session == null ? null : session.getAuthMethods();
      for (int i = 0; methods != null && i < methods.size(); i++)
      {
        // Compared by mechanism id only.
        if (((AuthenticationMethod) methods.get(i)).getMechId() == mMechanismId)
        {
          return Boolean.TRUE;
        }
      }
      return Boolean.FALSE;
    }
    finally
    {
      SessionManager.getInstance().releaseManager(manager);
    }
  }

  @Override
  public long computeTimeout(Object pValue)
  {
    return mTimeout;
  }

  /**
   * Takes no arguments; the mechanism comes from setMechanism.
   */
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
