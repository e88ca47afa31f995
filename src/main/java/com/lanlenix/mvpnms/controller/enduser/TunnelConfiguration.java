/*
 * A storable tunnel configuration that groups lists of hosts, static tunnels, dynamic tunnels,
 * mapped drives, local lookups and startup and shutdown commands with client flags, a loader type,
 * a firewall configuration, a fallback configuration and a described resource. The list fields are
 * Vectors held by reference: getters hand out the live Vector and setters store the caller's
 * Vector, so changes on either side show through. Suppressed error codes and both command lists
 * also have text forms that join entries into one string and split a string back into trimmed
 * entries. Identity comes from the inherited storage key.
 */
package com.lanlenix.mvpnms.controller.enduser;

import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.StorageMarker;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.mvpnms.controller.accessrule.ReusableAccessRule;
import com.lanlenix.mvpnms.controller.resource.Resource;

import java.util.StringTokenizer;
import java.util.Vector;

public class TunnelConfiguration extends SuperStorageEntity implements StorageMarker
{

  private static String tunnelConfigurationTypeId = "20";

  private String mName = null;
  /**
   * Every list starts as an empty Vector, so a fresh object never returns null from the list
   * getters.
   */
  private Vector mHosts = new Vector();
  private Vector mStaticTunnels = new Vector();
  private Vector mDynamicTunnels = new Vector();
  private Vector mMapDrives = new Vector();
  private Vector mLocalLookups = new Vector();
  private Vector mStartupCommands = new Vector();
  private Vector mShutdownCommands = new Vector();
  private boolean mConfirmConnections = false;
  private boolean mWin2kOutlookPatch = false;
  private String mRedirectString = "";
  private Vector mSuppressErrorCodes = new Vector();
  /**
   * Default of 1000; the value is boxed and may be replaced with null through
   * setTimeoutProxyDetect.
   */
  private Integer mTimeoutProxyDetect = new Integer(1000);
  private TunnelConfiguration mFallbackTunnelConfiguration;
  private Resource mResource;
  private String mDisplayName;
  
  /**
   * Starts at 3; setMessageLevel accepts any int without a range check.
   */
  private int mMessageLevel = 3;
  public static final String LOADER_TYPE_ACTIVEX_JAVA_APPLET="ActiveX/Java Applet";
  public static final String LOADER_TYPE_ACTIVEX="ActiveX";
  public static final String LOADER_TYPE_JAVA_APPLET="Java Applet";
  private boolean mProvideIpAddress = false;
  private InternetFirewallConfiguration mInternetFirewallConfiguration = null;
  private boolean mForcePureJava = false;
  /**
   * Starts at the combined ActiveX/Java Applet type; resetLoaderType and getLoaderType restore
   * this same constant.
   */
  private String mLoaderType = LOADER_TYPE_ACTIVEX_JAVA_APPLET;
  private boolean mDnsForwardingEnabled = false;
  private boolean mWinsForwardingEnabled = false;

  /**
   * Resets loader type to its default.
   */
  public void resetLoaderType()
  {
    mLoaderType = LOADER_TYPE_ACTIVEX_JAVA_APPLET;
  }

  /**
   * Resets wins forwarding enabled flag.
   */
  public void resetWinsForwardingEnabled()
  {
    mWinsForwardingEnabled = false;
  }
  
  public String getDisplayName()
  {
    return mDisplayName;
  }

  public void setDisplayName(String displayName)
  {
    mDisplayName = displayName;
  }

  /**
   * @return Returns the mResource.
   */
  public Resource getResource()
  {
    return mResource;
  }

  /**
   * Sets described resource
   * 
   * @param resource described resource
   */
  public void setResource(Resource resource)
  {
    mResource = resource;
  }

  public TunnelConfiguration()
  {
    super();
  }

  public TunnelConfiguration(String name)
  {
    super();
    mName = name;
  }

  /**
   * Creates a placeholder resource if none is set and gives the resource
   * the reusable any-authentication access rule.
   */
  public void ensureDefaultResource()
  {
    // Only a missing resource is replaced; an existing one is kept, but its access rules are still
    // overwritten below.
    if (mResource == null)
    {
      mResource = new Resource("dummy");
    }

    try
    {
      // A fresh single-element Vector replaces whatever access rules the resource had, leaving
      // exactly the any-authentication rule.
      Vector accessRules = new Vector();
      accessRules.add(ReusableAccessRule.createAnyAuthentication());
      mResource.setAccessRules(accessRules);
    } catch (StorageException e)
    {
      // Failures are only printed, so the method returns normally and the caller cannot tell that
      // the rules were not set; the placeholder resource created above stays in place either way.
      e.printStackTrace();
    }
  }

  /**
   * Returns name of object
   * 
   * @return name
   */
  @Override
  public String getName()
  {
    // Returns the storage key directly, the same value getId reports.
    return getKey();
  }

  /**
   * Sets name of object
   * 
   * @param name
   */
  @Override
  public void setName(String name)
  {
    mName = name;
  }

  /**
   * The storage key.
   */
  public String getId()
  {
    return getKey();
  }

  /**
   * Returns object type id, used by storage.
   */
  @Override
  public String getTypeId()
  {
    return (tunnelConfigurationTypeId);
  }

  public boolean isConfirmConnections()
  {
    return mConfirmConnections;
  }

  public void setConfirmConnections(boolean confirmConnections)
  {
    mConfirmConnections = confirmConnections;
  }

  public Vector getHosts()
  {
    // Returns the live Vector; adding to it changes this configuration without calling setHosts.
    return this.mHosts;
  }

  public void setHosts(Vector hosts)
  {
    // Stores the given Vector itself, not a copy, and accepts null.
    mHosts = hosts;
  }

  public Vector getMapDrives()
  {
    return mMapDrives;
  }

  public void setMapDrives(Vector mapDrives)
  {
    mMapDrives = mapDrives;
  }

  public String getRedirectString()
  {
    return mRedirectString;
  }

  public void setRedirectString(String redirectString)
  {
    mRedirectString = redirectString;
  }

  public Vector getShutdownCommands()
  {
    return mShutdownCommands;
  }

  public void setShutdownCommands(Vector shutdownCommands)
  {
    mShutdownCommands = shutdownCommands;
  }

  public Vector getStartupCommands()
  {
    return mStartupCommands;
  }

  public void setStartupCommands(Vector startupCommands)
  {
    mStartupCommands = startupCommands;
  }

  public Vector getSuppressErrorCodes()
  {
    return mSuppressErrorCodes;
  }

  public void setSuppressErrorCodes(Vector suppressErrorCodes)
  {
    mSuppressErrorCodes = suppressErrorCodes;
  }

  public boolean isWin2kOutlookPatch()
  {
    return mWin2kOutlookPatch;
  }

  public void setWin2kOutlookPatch(boolean win2kOutlookPatch)
  {
    mWin2kOutlookPatch = win2kOutlookPatch;
  }

  public TunnelConfiguration getFallbackTunnelConfiguration()
  {
    return mFallbackTunnelConfiguration;
  }

  public void setFallbackTunnelConfiguration(TunnelConfiguration fallbackTunnelConfiguration)
  {
    mFallbackTunnelConfiguration = fallbackTunnelConfiguration;
  }

  public Vector getDynamicTunnels()
  {
    return mDynamicTunnels;
  }

  public void setDynamicTunnels(Vector dynamicTunnels)
  {
    mDynamicTunnels = dynamicTunnels;
  }

  public Vector getStaticTunnels()
  {
    return mStaticTunnels;
  }

  public void setStaticTunnels(Vector staticTunnels)
  {
    mStaticTunnels = staticTunnels;
  }

  public Vector getLocalLookups()
  {
    return mLocalLookups;
  }

  public void setLocalLookups(Vector localLookups)
  {
    mLocalLookups = localLookups;
  }

  public Integer getTimeoutProxyDetect()
  {
    return mTimeoutProxyDetect;
  }

  public void setTimeoutProxyDetect(Integer timeoutProxyDetect)
  {
    mTimeoutProxyDetect = timeoutProxyDetect;
  }

  /**
   * @return suppressErrorCodesText
   */
  public String getSuppressErrorCodesText()
  {
    String stringVal = "";

    // Null and empty lists both give "", so callers never see null from this getter.
    if (mSuppressErrorCodes != null && mSuppressErrorCodes.size() > 0)
    {
      for (int i = 0; i < mSuppressErrorCodes.size(); i++)
      {
        // Entries are joined with ", " and none follows the last, so ["12", "34"] becomes "12,
        // 34"; each entry is cast to String, so a non-String element throws ClassCastException.
        stringVal = stringVal.concat((String) mSuppressErrorCodes.get(i));
        if (i < mSuppressErrorCodes.size() - 1)
        {
          stringVal = stringVal.concat(", ");
        }
      }
      return stringVal;
    } else
    {
      return "";
    }
  }

  /**
   * @param text comma separated error codes
   */
  public void setSuppressErrorCodesText(String text)
  {
    if (text != null)
    {
      // Splits on commas only; StringTokenizer drops empty tokens between adjacent commas, so
      // "12,,34" gives ["12", "34"], while "12, ,34" keeps a blank entry because the space is a
      // token that trims to "".
      StringTokenizer tokens = new StringTokenizer(text, ",", false);
      Vector result = new Vector();

      while (tokens.hasMoreElements())
      {
        String entry = (String) tokens.nextElement();
        // Trimming lets the ", " separator written by the getter round-trip: "12, 34" splits back
        // into ["12", "34"].
        result.add(entry.trim());
      }
      mSuppressErrorCodes = result;
    } else
    {
      // Null text clears the list to an empty Vector, unlike the command text setters, which leave
      // their lists untouched on null.
      mSuppressErrorCodes = new Vector();
    }
  }

  /**
   * @return shutdownCommandsText
   */
  public String getShutdownCommandsText()
  {
    String stringVal = "";

    if (mShutdownCommands != null && mShutdownCommands.size() > 0)
    {
      for (int i = 0; i < mShutdownCommands.size(); i++)
      {
        // Commands are joined one per line with no trailing newline, so ["a", "b"] becomes "a\nb".
        stringVal = stringVal.concat((String) mShutdownCommands.get(i));
        if (i < mShutdownCommands.size() - 1)
        {
          stringVal = stringVal.concat("\n");
        }
      }
      return stringVal;
    } else
    {
      return "";
    }
  }

  /**
   * @param text newline separated commands
   */
  public void setShutdownCommandsText(String text)
  {
    if (text != null)
    {
      // Only "\n" separates commands; a truly empty line vanishes, so "a\n\nb" gives ["a", "b"],
      // but a line holding only spaces or a "\r" becomes an empty entry after trim.
      StringTokenizer tokens = new StringTokenizer(text, "\n", false);
      Vector result = new Vector();

      while (tokens.hasMoreElements())
      {
        String entry = (String) tokens.nextElement();
        result.add(entry.trim());
      }
      // Null text leaves the current list as it is.
      mShutdownCommands = result;
    }
  }

  /**
   * @return startupCommandsText
   */
  public String getStartupCommandsText()
  {
    String stringVal = "";
    // Same joining as the shutdown commands: one entry per line, and "" for a null or empty list.
    if (mStartupCommands != null && mStartupCommands.size() > 0)
    {
      for (int i = 0; i < mStartupCommands.size(); i++)
      {
        stringVal = stringVal.concat((String) mStartupCommands.get(i));
        if (i < mStartupCommands.size() - 1)
        {
          stringVal = stringVal.concat("\n");
        }
      }
      return stringVal;
    } else
    {
      return "";
    }
  }

  /**
   * @param text newline separated commands
   */
  public void setStartupCommandsText(String text)
  {
    if (text != null)
    {
      // Parsed the same way as the shutdown commands, including keeping the current list when the
      // text is null.
      StringTokenizer tokens = new StringTokenizer(text, "\n", false);
      Vector result = new Vector();

      while (tokens.hasMoreElements())
      {
        String entry = (String) tokens.nextElement();
        result.add(entry.trim());
      }
      mStartupCommands = result;
    }
  }

  @Override
  public boolean equals(Object object)
  {
    // Equality uses the storage key alone; a configuration with a null key equals nothing, itself
    // included.
    if (getId() != null && object != null && object instanceof TunnelConfiguration)
    {
      return (getId().equals(((TunnelConfiguration) object).getId()));
    } else
    {
      return false;
    }
  }

  @Override
  public String toString()
  {
    // Shows the display name, which is null until setDisplayName is called, so string
    // concatenation would then print "null".
    return mDisplayName;
  }

  public InternetFirewallConfiguration getInternetFirewallConfiguration()
  {
    return mInternetFirewallConfiguration;
  }

  public void setInternetFirewallConfiguration(InternetFirewallConfiguration internetFirewallConfiguration)
  {
    mInternetFirewallConfiguration = internetFirewallConfiguration;
  }

  public boolean isProvideIpAddress()
  {
    return mProvideIpAddress;
  }

  public void setProvideIpAddress(boolean provideIpAddress)
  {
    mProvideIpAddress = provideIpAddress;
  }

  public boolean isForcePureJava()
  {
    return mForcePureJava;
  }

  public void setForcePureJava(boolean forcePureJava)
  {
    mForcePureJava = forcePureJava;
  }

  /**
   * @return loader type, the default one if none is set
   */
  public String getLoaderType()
  {
    // A null loader type, such as after setLoaderType(null), is replaced by the default and stored
    // back, so this getter never returns null.
    if (mLoaderType == null) {
      mLoaderType = LOADER_TYPE_ACTIVEX_JAVA_APPLET;
    }

    return mLoaderType;
  }

  public void setLoaderType(String loaderType)
  {
    // No check against the three LOADER_TYPE constants; any string, including null, is accepted.
    mLoaderType = loaderType;
  }

  /**
   * @return Returns the dnsForwardingEnabled.
   */
  public boolean isDnsForwardingEnabled()
  {
    return mDnsForwardingEnabled;
  }

  /**
   * @param dnsForwardingEnabled The dnsForwardingEnabled to set.
   */
  public void setDnsForwardingEnabled(boolean dnsForwardingEnabled)
  {
    mDnsForwardingEnabled = dnsForwardingEnabled;
  }
  
    public boolean isWinsForwardingEnabled() {
        return mWinsForwardingEnabled;
    }
    
    public void setWinsForwardingEnabled(boolean winsForwardingEnabled) {
        this.mWinsForwardingEnabled = winsForwardingEnabled;
    }

  /**
   * Defaults to false like the other feature flags in this class.
   */
  private boolean mRestrictUserPreferences = false;
  public boolean isRestrictUserPreferences() {
    return mRestrictUserPreferences;
  }
  public void setRestrictUserPreferences(boolean restrict) {
    mRestrictUserPreferences = restrict;
  }

  public int getMessageLevel() {
    return mMessageLevel;
  }
  public void setMessageLevel(int level) {
    mMessageLevel = level;
  }
}
