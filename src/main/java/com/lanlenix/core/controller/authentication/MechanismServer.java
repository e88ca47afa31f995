/*
 * Holds one storage entity describing a mechanism server: host, port, timeout and a list of
 * MechanismConfiguration entries, with plain getters and setters. Its display name comes from the
 * inherited name, and toString prints every field.
 */
package com.lanlenix.core.controller.authentication;

import com.lanlenix.core.storage.SuperStorageEntity;

import java.util.Vector;

public class MechanismServer extends SuperStorageEntity
{
  private static final long serialVersionUID = 571340578229058665L;
  public static final int[] SUPPORTED_FLAGS = { 1, 2, 4 };
  public static final int[] EMPTY_ARRAY = new int[0];
  /**
   * STORAGE_KEY refers to the same array object as SUPPORTED_FLAGS, so a change to an element
   * shows through both; STORAGE_OPTIONS likewise shares EMPTY_ARRAY.
   */
  public static final int[] STORAGE_KEY = SUPPORTED_FLAGS;
  public static final int[] STORAGE_OPTIONS = EMPTY_ARRAY;
  private String mHost;
  private int mPort;
  private int mTimeout;
  private Vector<MechanismConfiguration> mMechanismConfigurationList = new Vector();

  public MechanismServer()
  {
  }

  public MechanismServer(String host, int port, int timeout)
  {
    this.mHost = host;
    this.mPort = port;
    this.mTimeout = timeout;
  }

  public String getHost()
  {
    return this.mHost;
  }

  public void setHost(String host) { this.mHost = host; } 
  public int getPort() {
    return this.mPort;
  }

  public void setPort(int port) { this.mPort = port; } 
  public int getTimeout() {
    return this.mTimeout;
  }

  public void setTimeout(int timeout) { this.mTimeout = timeout; } 
  /**
   * Returns the live Vector, so callers that add entries change this server's list directly.
   */
  public Vector<MechanismConfiguration> getMechanismConfigurations() {
    return this.mMechanismConfigurationList;
  }

  public void setMechanismConfigurations(Vector<MechanismConfiguration> mechanismConfigurations) { this.mMechanismConfigurationList = mechanismConfigurations; } 
  @Override
  public String getDisplayName() {
    return super.getName();
  }

  /**
   * Ignores its argument; the display name always comes from getName().
   */
  public void setDisplayName(String name)
  {
  }

  public String toString()
  {
    return "MechServer(host=" + this.mHost + ",port=" + this.mPort + ",timeout=" + this.mTimeout + ", KET=" + super.getName() + ",confs=" + this.mMechanismConfigurationList + ")";
  }
}
