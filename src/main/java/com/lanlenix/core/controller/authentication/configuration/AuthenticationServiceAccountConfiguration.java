package com.lanlenix.core.controller.authentication.configuration;

import com.lanlenix.core.storage.SuperStorageEntity;

/**
 * Account rules of the authentication service: after how many failed logins in a row an account
 * is time locked (0: never), for how many minutes, and how many days before a password expires
 * the user is warned.
 */
public class AuthenticationServiceAccountConfiguration extends SuperStorageEntity {

    private static final long serialVersionUID = 5098215706352907394L;

    public static final int[] DEFAULT_CODES = new int[] { 4 };
    public static final int[] NO_CODES = new int[] {};
    /**
     * STORAGE_KEY and STORAGE_OPTIONS are the same array objects as DEFAULT_CODES and NO_CODES, so
     * writing an element through one name changes the other.
     */
    public static final int[] STORAGE_KEY = DEFAULT_CODES;
    public static final int[] STORAGE_OPTIONS = NO_CODES;

    /**
     * With the default of 0, no account is time locked until a retry count is set.
     */
    private int mTimeLockRetries = 0;
    private int mTimeLockMinutes = 15;
    private int mExpiryWarningDays = 14;

    @Override
    public String getValue2() {
        return "AuthenticationServiceAccountConfiguration";
    }

    public int getTimeLockRetries() {
        return mTimeLockRetries;
    }

    public void setTimeLockRetries(int timeLockRetries) {
        mTimeLockRetries = timeLockRetries;
    }

    public int getTimeLockMinutes() {
        return mTimeLockMinutes;
    }

    public void setTimeLockMinutes(int timeLockMinutes) {
        mTimeLockMinutes = timeLockMinutes;
    }

    public int getExpiryWarningDays() {
        return mExpiryWarningDays;
    }

    public void setExpiryWarningDays(int expiryWarningDays) {
        mExpiryWarningDays = expiryWarningDays;
    }
}
