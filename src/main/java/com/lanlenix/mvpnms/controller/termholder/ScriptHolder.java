package com.lanlenix.mvpnms.controller.termholder;

import com.lanlenix.mvpnms.controller.authorization.AuthorizationRequest;

import java.util.Hashtable;

/**
 * Term holder for a script term (term "Script.&lt;name&gt;"). No script engine is configured, so
 * its value is the script text set for it.
 */
public class ScriptHolder extends BaseTermHolder
{
  public static final int[] KEYS = new int[] { 1 };

  public static final int[] INDEXES = new int[] {};

  private String mLookupName;

  private String mScript;

  /**
   * Defaults to Integer.MAX_VALUE, widened to long.
   */
  private long mTimeout = Integer.MAX_VALUE;

  public ScriptHolder()
  {
    super();
  }

  @Override
  public Object getValue(AuthorizationRequest pRequest)
  {
    // Null until load has given a script.
    return mScript;
  }

  @Override
  public long computeTimeout(Object pValue)
  {
    return mTimeout;
  }

  @Override
  public void load(Hashtable pArguments) throws Exception
  {
    // Missing arguments or no "script" entry keep the earlier script.
    if (pArguments != null && pArguments.get("script") != null)
    {
      // Any value is taken by its string form.
      mScript = pArguments.get("script").toString();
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
