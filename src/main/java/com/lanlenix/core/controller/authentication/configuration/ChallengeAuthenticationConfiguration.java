package com.lanlenix.core.controller.authentication.configuration;

/**
 * Defines the PIN policy for Challenge Authentication; the Synchronized configuration extends it.
 */
public class ChallengeAuthenticationConfiguration extends AuthenticationMechanismConfiguration {

    private static final long serialVersionUID = 2207180360462981522L;

    public static final int[] DEFAULT_CODES = new int[] { 4, 1 };
    public static final int[] NO_CODES = new int[] {};
    public static final int[] STORAGE_KEY = DEFAULT_CODES;
    public static final int[] STORAGE_OPTIONS = NO_CODES;

    /** Whether the PIN is typed alone rather than in front of the one-time password. */
    private boolean mPlainPin = false;

    /**
     * These replace the base defaults: a PIN of 4 to 8 characters with at least 4 digits, so a
     * 4-character PIN must be all digits. It expires after 90 days.
     */
    public ChallengeAuthenticationConfiguration() {
        super();
        setMinimumLength(4);
        setMaximumLength(8);
        setMinimumAlphabetic(0);
        setMinimumNumeric(4);
        setExpirationDays(90);
    }

    @Override
    public String getValue2() {
        return "ChallengeAuthenticationConfiguration";
    }

    public boolean isPlainPin() {
        return mPlainPin;
    }

    public void setPlainPin(boolean plainPin) {
        mPlainPin = plainPin;
    }
}
