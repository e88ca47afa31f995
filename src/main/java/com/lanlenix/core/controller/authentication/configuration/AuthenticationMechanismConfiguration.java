package com.lanlenix.core.controller.authentication.configuration;

import com.lanlenix.core.storage.SuperStorageEntity;

/**
 * The global password (or PIN) policy of one authentication mechanism: the length limits, the
 * least number of letters and digits, the days after which a password expires, the characters a
 * password may not hold and whether the same character may follow itself. Each mechanism stores
 * one instance under its own fixed name (getValue2).
 * <p>
 * A letter is any character that is not an ASCII digit. Callers read the rules under several
 * names: getMinimumLength is getMinLength, getMinPasswordLength and getPasswordMinLength;
 * getMaximumLength is getMaxLength, getMaxPasswordLength and getPasswordLength; getMinimumNumeric
 * is getMinimumDigits, getMinDigits and getRequiredDigits; getMinimumAlphabetic is
 * getMinimumLetters, getMinLetters, getMinNonDigits and getRequiredLetters; getExpirationDays is
 * getMaxAge and getPasswordMaxAge; getDisallowedPasswordCharacters is getDisallowedCharacters and
 * getRestrictedCharacters; isAllowSequentialPasswordCharacters is isRepeatedCharactersAllowed and
 * isRepetitionAllowed.
 */
public abstract class AuthenticationMechanismConfiguration extends SuperStorageEntity {

    /**
     * Keep this value as long as stored instances must still deserialize; changing it stops older
     * serialized forms from loading.
     */
    private static final long serialVersionUID = -6386370254617423871L;

    public static boolean debugFlag;

    /**
     * Defaults for a subclass that sets nothing. Each mechanism subclass overwrites length,
     * letters, digits and expiry in its constructor and leaves the disallowed characters and the
     * repetition rule at these values.
     */
    private int mMinimumLength = 4;
    private int mMaximumLength = 16;
    private int mMinimumAlphabetic = 0;
    private int mMinimumNumeric = 0;
    /** 0: the password never expires. */
    private int mExpirationDays = 0;
    private String mDisallowedPasswordCharacters = "";
    private boolean mAllowSequentialPasswordCharacters = true;

    /**
     * The field values above are assigned after super() and before a subclass constructor body
     * runs, so the setter calls in the subclass constructors win.
     */
    public AuthenticationMechanismConfiguration() {
        super();
    }

    /**
     * The fixed name the configuration is stored under.
     */
    @Override
    public abstract String getValue2();

    public int getMinimumLength() {
        return mMinimumLength;
    }

    /**
     * Like every setter here, this stores the value as given. No range is checked, and nothing
     * keeps the minimum at or below the maximum or the letter and digit minimums within the
     * length.
     */
    public void setMinimumLength(int minimumLength) {
        mMinimumLength = minimumLength;
    }

    public int getMaximumLength() {
        return mMaximumLength;
    }

    public void setMaximumLength(int maximumLength) {
        mMaximumLength = maximumLength;
    }

    public int getMinimumAlphabetic() {
        return mMinimumAlphabetic;
    }

    public void setMinimumAlphabetic(int minimumAlphabetic) {
        mMinimumAlphabetic = minimumAlphabetic;
    }

    public int getMinimumNumeric() {
        return mMinimumNumeric;
    }

    public void setMinimumNumeric(int minimumNumeric) {
        mMinimumNumeric = minimumNumeric;
    }

    public int getExpirationDays() {
        return mExpirationDays;
    }

    public void setExpirationDays(int expirationDays) {
        mExpirationDays = expirationDays;
    }

    public String getDisallowedPasswordCharacters() {
        return mDisallowedPasswordCharacters;
    }

    /**
     * Null is stored as "", and the field starts as "", so this getter and all its aliases never
     * return null.
     */
    public void setDisallowedPasswordCharacters(String disallowedPasswordCharacters) {
        mDisallowedPasswordCharacters = (disallowedPasswordCharacters == null) ? "" : disallowedPasswordCharacters;
    }

    public boolean isAllowSequentialPasswordCharacters() {
        return mAllowSequentialPasswordCharacters;
    }

    public void setAllowSequentialPasswordCharacters(boolean allowSequentialPasswordCharacters) {
        mAllowSequentialPasswordCharacters = allowSequentialPasswordCharacters;
    }

    // The other names callers read the same rules under.

    public int getMinLength() {
        // The aliases read through the main getters, so a subclass that overrides a main getter
        // changes all of its aliases too.
        return getMinimumLength();
    }

    public int getMinPasswordLength() {
        return getMinimumLength();
    }

    public int getPasswordMinLength() {
        return getMinimumLength();
    }

    public int getMaxLength() {
        return getMaximumLength();
    }

    public int getMaxPasswordLength() {
        return getMaximumLength();
    }

    public int getPasswordLength() {
        return getMaximumLength();
    }

    public int getMinimumDigits() {
        return getMinimumNumeric();
    }

    public int getMinDigits() {
        return getMinimumNumeric();
    }

    public int getRequiredDigits() {
        return getMinimumNumeric();
    }

    public int getMinimumLetters() {
        return getMinimumAlphabetic();
    }

    public int getMinLetters() {
        return getMinimumAlphabetic();
    }

    public int getMinNonDigits() {
        return getMinimumAlphabetic();
    }

    public int getRequiredLetters() {
        return getMinimumAlphabetic();
    }

    public int getMaxAge() {
        return getExpirationDays();
    }

    public int getPasswordMaxAge() {
        return getExpirationDays();
    }

    public String getDisallowedCharacters() {
        return getDisallowedPasswordCharacters();
    }

    public String getRestrictedCharacters() {
        return getDisallowedPasswordCharacters();
    }

    public boolean isRepeatedCharactersAllowed() {
        return isAllowSequentialPasswordCharacters();
    }

    public boolean isRepetitionAllowed() {
        return isAllowSequentialPasswordCharacters();
    }
}
