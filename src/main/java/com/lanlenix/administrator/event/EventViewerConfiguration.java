/*
 * Persistent setting for the event viewer, stored under the name eventviewerconfiguration, with
 * LDAP events switched on by default.
 */
package com.lanlenix.administrator.event;

import com.lanlenix.core.storage.SuperStorageEntity;

public class EventViewerConfiguration extends SuperStorageEntity
{
  public static final String STORAGE_NAME = "eventviewerconfiguration";

  private boolean mLdapEventsEnabled;

  public EventViewerConfiguration ()
  {
    setValue2 ( STORAGE_NAME );
    // A new instance therefore reports LDAP events as enabled until it is told otherwise.
    mLdapEventsEnabled = true;
  }

  public boolean isLdapEventsEnabled ()
  {
    return mLdapEventsEnabled;
  }

  public void setLdapEventsEnabled ( boolean yes )
  {
    mLdapEventsEnabled = yes;
  }
}
