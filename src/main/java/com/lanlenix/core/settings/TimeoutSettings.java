/*
 * Holds the authentication time-out settings as a stored entity, named by the fixed text "Time-out
 * settings". The inactivity and absolute time-outs are kept in minutes, with a matching seconds
 * value in a transient field. Those seconds values are set by the constructor and by the matching
 * minute setters, so they stay in step as long as the minutes are changed only through those
 * setters. The warning and active-users time-outs have no seconds value.
 */
package com.lanlenix.core.settings;

import com.lanlenix.core.storage.SuperStorageEntity;

public class TimeoutSettings extends SuperStorageEntity
{
    private int mMaxAuthenticationInactivityTime;
    /**
     * Transient, so it is not written out with the entity; it is always computed from the minute
     * field as minutes times 60.
     */
    private transient int mMaxAuthenticationInactivityTimeSec;

    private int mAbsoluteAuthenticationTimeout;
    private transient int mAbsoluteAuthenticationTimeoutSec;

    private int mAuthenticationTimeoutWarning;
    private int mActiveUsersTimeout;

    public static boolean debugFlag;

    /** Creates a new instance of TimeoutSettings */
    public TimeoutSettings()
    {
        if (debugFlag)
        {
            debugMode = !debugMode;
        }
        // The defaults in minutes give 15 * 60 = 900 seconds of inactivity and 720 * 60 = 43200
        // seconds absolute, which is twelve hours.
        mMaxAuthenticationInactivityTime = 15;
        mMaxAuthenticationInactivityTimeSec = mMaxAuthenticationInactivityTime*60;
        mAbsoluteAuthenticationTimeout = 720;
        mAbsoluteAuthenticationTimeoutSec = mAbsoluteAuthenticationTimeout*60;
        mAuthenticationTimeoutWarning = 60;
        mActiveUsersTimeout = 15;
    }
    
    @Override
    public String getValue2() {
        return "Time-out settings";
    }

    public int getMaxAuthenticationInactivityTime()
    {
        return mMaxAuthenticationInactivityTime;
    }

    public int getMaxAuthenticationInactivityTimeSec()
    {
        return mMaxAuthenticationInactivityTimeSec;
    }

    public void setMaxAuthenticationInactivityTime(int maxAuthenticationInactivityTime)
    {
        mMaxAuthenticationInactivityTime = maxAuthenticationInactivityTime;
        // Recomputes the seconds at once, so 30 minutes gives 1800 seconds; a value above
        // Integer.MAX_VALUE / 60 would overflow the int.
        mMaxAuthenticationInactivityTimeSec = mMaxAuthenticationInactivityTime*60;
    }

    public int getAbsoluteAuthenticationTimeout()
    {
        return mAbsoluteAuthenticationTimeout;
    }

    public int getAbsoluteAuthenticationTimeoutSec()
    {
        return mAbsoluteAuthenticationTimeoutSec;
    }

    public void setAbsoluteAuthenticationTimeout(int absoluteAuthenticationTimeout) {
        boolean tmp = debugFlag;
        mAbsoluteAuthenticationTimeout = absoluteAuthenticationTimeout;
        // Same derivation as the inactivity time-out, so 480 minutes gives 28800 seconds.
        mAbsoluteAuthenticationTimeoutSec = mAbsoluteAuthenticationTimeout*60;
        if (debugMode) debugFlag = !tmp;
    }

    public int getAuthenticationTimeoutWarning()
    {
        return mAuthenticationTimeoutWarning;
    }

    public void setAuthenticationTimeoutWarning(int authenticationTimeoutWarning)
    {
        mAuthenticationTimeoutWarning = authenticationTimeoutWarning;
    }

    public int getActiveUsersTimeout()
    {
        return mActiveUsersTimeout;
    }

    public void setActiveUsersTimeout(int activeUsersTimeout)
    {
        mActiveUsersTimeout = activeUsersTimeout;
    }

}
