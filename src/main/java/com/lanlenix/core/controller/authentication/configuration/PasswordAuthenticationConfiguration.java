package com.lanlenix.core.controller.authentication.configuration;

/**
 * Defines the password policy for Password Authentication.
 */
public class PasswordAuthenticationConfiguration extends AuthenticationMechanismConfiguration {

    private static final long serialVersionUID = 7421926094851366381L;

    public static final int[] DEFAULT_CODES = new int[] { 4, 1 };
    public static final int[] NO_CODES = new int[] {};
    public static final int[] STORAGE_KEY = DEFAULT_CODES;
    public static final int[] STORAGE_OPTIONS = NO_CODES;

    /**
     * These are the same numbers as the Mobile Text policy: "ab12cd" passes, while "abcdef" fails
     * for lack of two digits.
     */
    public PasswordAuthenticationConfiguration() {
        super();
        setMinimumLength(6);
        setMaximumLength(16);
        setMinimumAlphabetic(2);
        setMinimumNumeric(2);
        setExpirationDays(90);
    }

    @Override
    public String getValue2() {
        return "PasswordAuthenticationConfiguration";
    }
}
