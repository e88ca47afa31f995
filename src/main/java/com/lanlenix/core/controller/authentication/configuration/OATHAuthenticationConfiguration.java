package com.lanlenix.core.controller.authentication.configuration;

/**
 * Defines the PIN policy and the token windows for OATH Authentication.
 */
public class OATHAuthenticationConfiguration extends AuthenticationMechanismConfiguration {

    private static final long serialVersionUID = -8112402937618834870L;

    public static final int[] DEFAULT_CODES = new int[] { 4, 1 };
    public static final int[] NO_CODES = new int[] {};
    public static final int[] STORAGE_KEY = DEFAULT_CODES;
    public static final int[] STORAGE_OPTIONS = NO_CODES;

    /** How many one-time passwords ahead of the token's counter are tried. */
    private int mLookAheadWindow = 10;
    /** After this many steps ahead the user is asked for a second one-time password (0: never). */
    private int mResyncThreshold = 0;

    /**
     * This is the same PIN policy as Challenge Authentication: 4 to 8 characters, at least 4
     * digits, expiring after 90 days.
     */
    public OATHAuthenticationConfiguration() {
        super();
        setMinimumLength(4);
        setMaximumLength(8);
        setMinimumAlphabetic(0);
        setMinimumNumeric(4);
        setExpirationDays(90);
    }

    @Override
    public String getValue2() {
        return "OATHAuthenticationConfiguration";
    }

    public int getLookAheadWindow() {
        return mLookAheadWindow;
    }

    /**
     * Stored as given; the window and the threshold are not checked against each other.
     */
    public void setLookAheadWindow(int lookAheadWindow) {
        mLookAheadWindow = lookAheadWindow;
    }

    public int getResyncThreshold() {
        return mResyncThreshold;
    }

    public void setResyncThreshold(int resyncThreshold) {
        mResyncThreshold = resyncThreshold;
    }
}
