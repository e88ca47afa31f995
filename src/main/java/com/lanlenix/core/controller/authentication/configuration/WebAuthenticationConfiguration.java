/*
 * Holds the password policy and client display settings for Web Authentication. By default it
 * requires 6 to 16 characters with at least two letters and two digits, expiring after 90 days.
 * Button randomization, keyboard-for-numerals, allowed and disallowed characters, and case
 * sensitivity are also kept here. The sequential-character and disallowed-character accessors of
 * AuthenticationMechanismConfiguration are overridden to use fields of this class, and the
 * disallowed setter passes its input through PasswordCharacterFilter.
 */
package com.lanlenix.core.controller.authentication.configuration;

import com.lanlenix.core.controller.authentication.PasswordCharacterFilter;

/**
 * Defines the configuration for Web Authentication.
 */
public class WebAuthenticationConfiguration extends AuthenticationMechanismConfiguration {

	private static final long serialVersionUID = 2897198824170561125L;
	public static final int[] DEFAULT_CODES = new int[] { 4, 1 };
    public static final int[] NO_CODES = new int[] {};
    public static final int[] STORAGE_KEY = DEFAULT_CODES;
    public static final int[] STORAGE_OPTIONS = NO_CODES;

    /**
     * Intended values for mClientRandomizeButtons. setClientRandomizeButtons does not check its
     * argument against these three.
     */
    public static final int MODE_DISABLED = 0;
    public static final int MODE_ENABLED = 1;
    public static final int MODE_RANDOM = 2;

    private boolean mClientUseKeyboardForNumerals = false;

    /**
     * Defaults to MODE_RANDOM.
     */
    private int mClientRandomizeButtons = MODE_RANDOM;

    /**
     * Null only until setDisallowedPasswordCharacters is first called, since that setter never
     * stores null.
     */
    private String mDisallowedPasswordCharacters = null;

    /**
     * Sequential characters are allowed by default.
     */
    private boolean mAllowSequentialPasswordCharacters = true;

    /** The characters the web client offers for the password; null offers all. */
    private String mAllowedCharacters = null;

    /**
     * Case-sensitive by default.
     */
    private boolean mCaseSensitive = true;

    public WebAuthenticationConfiguration() {
        super();
        // These are the inherited setters and this class does not override them, so unlike the
        // synchronized configuration, these limits stay editable.
        setMinimumLength(6);
        setMaximumLength(16);
        setMinimumAlphabetic(2);
        setMinimumNumeric(2);
        setExpirationDays(90);
    }

    public void setClientRandomizeButtons(int clientRandomizeButtons) {
        mClientRandomizeButtons = clientRandomizeButtons;
    }

    public int getClientRandomizeButtons() {
        return mClientRandomizeButtons;
    }

    public void setClientUseKeyboardForNumerals(boolean clientUseKeyboardForNumerals) {
        mClientUseKeyboardForNumerals = clientUseKeyboardForNumerals;
    }

    public boolean getClientUseKeyboardForNumerals() {
        return mClientUseKeyboardForNumerals;
    }

    public String getAllowedCharacters() {
        return mAllowedCharacters;
    }

    public void setAllowedCharacters(String allowedCharacters) {
        mAllowedCharacters = allowedCharacters;
    }

    public boolean isCaseSensitive() {
        return mCaseSensitive;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        mCaseSensitive = caseSensitive;
    }

    @Override
    public String getValue2() {
        return "WebAuthenticationConfiguration";
    }

    @Override
    public boolean isAllowSequentialPasswordCharacters() {
        return mAllowSequentialPasswordCharacters;
    }

    @Override
    public void setAllowSequentialPasswordCharacters(boolean allowSequentialPasswordCharacters) {
        mAllowSequentialPasswordCharacters = allowSequentialPasswordCharacters;
    }

    @Override
    public String getDisallowedPasswordCharacters() {
        return mDisallowedPasswordCharacters;
    }

    @Override
    public void setDisallowedPasswordCharacters(String disallowedPasswordCharacters) {
        // A null argument is stored as "", so the getter returns a non-null string after any call.
        // Other values go through the filter, so the stored text may differ from the argument.
        if (disallowedPasswordCharacters == null) {
            mDisallowedPasswordCharacters = "";
        } else {
            mDisallowedPasswordCharacters = PasswordCharacterFilter.getInstance().filter(disallowedPasswordCharacters);
        }
    }

}
