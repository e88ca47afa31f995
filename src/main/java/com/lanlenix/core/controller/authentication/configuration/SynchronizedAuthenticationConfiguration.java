/*
 * Narrows the challenge configuration to a fixed PIN policy of exactly six digits, with a 90-day
 * expiration and two offsets for the synchronized token. The constructor sets the limits through
 * super-qualified calls, which reach the inherited setters. This class overrides those four
 * setters as no-ops, so later callers cannot change the limits through them.
 */
package com.lanlenix.core.controller.authentication.configuration;

/**
 * Defines the configuration for the Synchronized token authentication mechanisms.
 */
public class SynchronizedAuthenticationConfiguration extends ChallengeAuthenticationConfiguration {

    private static final long serialVersionUID = 492067732205336433L;

	public static final int[] DEFAULT_CODES = new int[] { 4, 1 };
    public static final int[] NO_CODES = new int[] {};
    public static final int[] STORAGE_KEY = DEFAULT_CODES;
    public static final int[] STORAGE_OPTIONS = NO_CODES;

    /**
     * Default offsets are 3 and 10. The setters below store any int without a range check.
     */
    private int mPromptOffset = 3;
    private int mRejectOffset = 10;

    public SynchronizedAuthenticationConfiguration() {
        super();
        // The super. prefix is required: an unqualified setMinimumLength(6) would dispatch to the
        // no-op override below. Worked example: length 6..6 with at least 0 letters and at least 6
        // digits leaves only all-digit six-character PINs.
        super.setMinimumLength(6);
        super.setMaximumLength(6);
        super.setMinimumAlphabetic(0);
        super.setMinimumNumeric(6);
        // setExpirationDays is not overridden here, so the 90-day default can still be changed
        // later.
        setExpirationDays(90);
    }

    @Override
    public String getValue2() {
        return "SynchronizedAuthenticationConfiguration";
    }

    /**
     * Ignoring the argument keeps the six-digit limits fixed after construction. The same holds
     * for the three no-op setters that follow.
     */
    @Override
    public void setMaximumLength(int i) {
        // do nothing
    }

    @Override
    public void setMinimumLength(int i) {
        // do nothing
    }

    @Override
    public void setMinimumAlphabetic(int i) {
        // do nothing
    }

    @Override
    public void setMinimumNumeric(int i) {
        // do nothing
    }

    public void setPromptOffset(int promptOffset) {
        mPromptOffset = promptOffset;
    }

    public int getPromptOffset() {
        return mPromptOffset;
    }

    public void setRejectOffset(int rejectOffset) {
        mRejectOffset = rejectOffset;
    }

    public int getRejectOffset() {
        return mRejectOffset;
    }
}
