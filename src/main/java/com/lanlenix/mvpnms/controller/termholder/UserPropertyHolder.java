package com.lanlenix.mvpnms.controller.termholder;

import com.lanlenix.mvpnms.controller.authorization.AuthorizationRequest;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Term holder giving the values of one user property, read from the request attribute of the
 * same name (term "User Property.&lt;name&gt;").
 */
public class UserPropertyHolder extends BaseTermHolder
{
  public static final int[] KEYS = new int[] { 1 };

  public static final int[] INDEXES = new int[] {};

  private String mLookupName;

  private String mProperty;

  private Vector mValues = new Vector();

  /**
   * Stays zero because nothing here assigns it, so computeTimeout returns zero for every value.
   */
  private long mTimeout = 0;

  public UserPropertyHolder()
  {
    super();
  }

  public UserPropertyHolder(String pName, String pProperty)
  {
    super();
    setName(pName);
    mProperty = pProperty;
  }

  /**
   * The configured values (user names, for delegation).
   */
  public Vector getValues()
  {
    return mValues;
  }

  public void setValues(Vector pValues)
  {
    mValues = pValues;
  }

  /**
   * The property values of the request as strings, or null when it has none.
   */
  @Override
  public Object getValue(AuthorizationRequest pRequest)
  {
    if (pRequest.getAttributes() == null || mProperty == null)
    {
      return null;
    }
    List values = pRequest.getAttributes().getAttribute(mProperty);
    if (values == null)
    {
      return null;
    }
    Vector result = new Vector();
    for (int i = 0; i < values.size(); i++)
    {
      // Each attribute value is taken as raw bytes and decoded with the platform's default
      // charset.
      result.add(new String((byte[]) values.get(i)));
    }
    return result;
  }

  @Override
  public long computeTimeout(Object pValue)
  {
    return mTimeout;
  }

  @Override
  public void load(Hashtable pArguments) throws Exception
  {
    // Without a "property" argument, the property given at construction stays in place.
    if (pArguments != null && pArguments.get("property") != null)
    {
      mProperty = pArguments.get("property").toString();
    }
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
