package com.lanlenix.core.controller.authentication.configuration;

/**
 * Defines the password policy for Mobile Text Authentication.
 */
public class MobileTextAuthenticationConfiguration extends AuthenticationMechanismConfiguration {

    private static final long serialVersionUID = -3362915521604658235L;

    public static final int[] DEFAULT_CODES = new int[] { 4, 1 };
    public static final int[] NO_CODES = new int[] {};
    public static final int[] STORAGE_KEY = DEFAULT_CODES;
    public static final int[] STORAGE_OPTIONS = NO_CODES;

    /** The one-time passwords sent by SMS: length, the characters drawn from, lifetime. */
    private int mOtpLength = 6;
    /**
     * Six digits from ten characters give 10^6 = 1,000,000 possible one-time passwords.
     */
    private String mOtpCharacters = "0123456789";
    /**
     * 300 seconds is five minutes.
     */
    private int mValiditySeconds = 300;
    /** Whether the OTP sent is stored with the user, so it survives a restart. */
    private boolean mStoreValidOtp = false;
    /** The SMS text; {0} is the one-time password. */
    private String mSmsMessageTemplate = "Your one-time password is {0}";

    /**
     * The policy for the stored password is separate from the OTP settings above: 6 to 16
     * characters with at least 2 letters and 2 digits. So "ab12cd" passes and "123456" fails.
     */
    public MobileTextAuthenticationConfiguration() {
        super();
        setMinimumLength(6);
        setMaximumLength(16);
        setMinimumAlphabetic(2);
        setMinimumNumeric(2);
        setExpirationDays(90);
    }

    @Override
    public String getValue2() {
        return "MobileTextAuthenticationConfiguration";
    }

    public int getOtpLength() {
        return mOtpLength;
    }

    public void setOtpLength(int otpLength) {
        mOtpLength = otpLength;
    }

    public String getOtpCharacters() {
        return mOtpCharacters;
    }

    public void setOtpCharacters(String otpCharacters) {
        mOtpCharacters = otpCharacters;
    }

    public int getValiditySeconds() {
        return mValiditySeconds;
    }

    public void setValiditySeconds(int validitySeconds) {
        mValiditySeconds = validitySeconds;
    }

    public boolean isStoreValidOtp() {
        return mStoreValidOtp;
    }

    public void setStoreValidOtp(boolean storeValidOtp) {
        mStoreValidOtp = storeValidOtp;
    }

    public String getSmsMessageTemplate() {
        return mSmsMessageTemplate;
    }

    public void setSmsMessageTemplate(String smsMessageTemplate) {
        mSmsMessageTemplate = smsMessageTemplate;
    }
}
