package com.lanlenix.core.controller.authentication.configuration;

import com.lanlenix.core.storage.SuperStorageEntity;

/**
 * Defines configuration for mail notifications: the texts mailed to a user when a secret of one
 * of the authentication mechanisms is set or changed. The same texts as the SMS notifications, sent
 * in one mail.
 */
public class MailNotificationConfiguration extends SuperStorageEntity {

    /**
     * STORAGE_KEY and STORAGE_OPTIONS share the arrays of DEFAULT_CODES and NO_CODES; an element
     * written through one name shows through the other.
     */
    public static final int[] DEFAULT_CODES = new int[] { 4 };
    public static final int[] NO_CODES = new int[] {};
    public static final int[] STORAGE_KEY = DEFAULT_CODES;
    public static final int[] STORAGE_OPTIONS = NO_CODES;

    /**
     * Each secret kind has a text that carries the value itself ({0}) and, where shown, texts for
     * the mapped or directory case that only announce activation without carrying any value.
     */
    private String mChallengePIN;
    private String mChallengeSeed;
    private String mChallengeUseMappedPIN;

    private String mFooter;
    private String mHeader;

    private String mMobileTextPwd;
    private String mMobileTextUseDirectoryPwd;
    private String mMobileTextUseMappedPwd;

    private String mPasswordPwd;
    private String mPasswordUseDirectoryPwd;
    private String mPasswordUseMappedPwd;

    private String mOATHPwd;
    private String mOATHUseDirectoryPwd;
    private String mOATHUseMappedPwd;

    private String mSynchronizedPIN;
    private String mSynchronizedSeed;
    private String mSynchronizedUseMappedPIN;

    private String mWebPwd;
    private String mWebUseMappedPwd;

    /** The sender of the notification mails; null is the mail configuration's sender. */
    private String mSenderAddress;

    /** How users are told of changes by default: 1 by mail, 2 by SMS. */
    private int mDefaultNotification = 1;

    /**
     * Every text gets a default here; only the sender address stays null until set.
     */
    public MailNotificationConfiguration() {
        // {0} in the header is the user id, {0} in the other texts the new value. The footer starts
        // empty rather than null.
        setHeader("The account {0} has changed.\n");
        setFooter("");

        // For Mobile Text, Password and OATH, the directory and mapped texts start identical. They
        // are separate fields and can be changed apart.
        setMobileTextPwd("Mobile Text password: {0}");
        setMobileTextUseDirectoryPwd("Your account for Mobile Text is now activated");
        setMobileTextUseMappedPwd("Your account for Mobile Text is now activated");

        // Web has only a value text and a mapped text, with no directory text.
        setWebPwd("Web password: {0}");
        setWebUseMappedPwd("Your account for Web Authentication is now activated");

        // Challenge and Synchronized each mail two values, the PIN and the seed, both in place of
        // {0}. Their mapped text covers both a change and an activation.
        setChallengePIN("Challenge PIN: {0}");
        setChallengeUseMappedPIN("Your PIN for Challenge Authentication has changed/been activated");
        setChallengeSeed("Challenge seed: {0}");

        setSynchronizedPIN("Synchronized PIN: {0}");
        setSynchronizedUseMappedPIN("Your PIN for Synchronized Authentication has changed/been activated");
        setSynchronizedSeed("Synchronized seed: {0}");

        setPasswordPwd("Password Authentication password: {0}");
        setPasswordUseMappedPwd("Your account for Password Authentication is now activated");
        setPasswordUseDirectoryPwd("Your account for Password Authentication is now activated");

        setOATHPwd("OATH Authentication password: {0}");
        setOATHUseMappedPwd("Your account for OATH Authentication is now activated");
        setOATHUseDirectoryPwd("Your account for OATH Authentication is now activated");
    }

    /**
     * The name returned here is a fixed string, not derived from the class, so renaming the class
     * does not change it.
     */
    @Override
    public String getValue2() {
        return "MailNotificationConfiguration";
    }

    public String getChallengePIN() {
        return mChallengePIN;
    }

    /**
     * Stored as given, as by every setter here; null is accepted.
     */
    public void setChallengePIN(String challengePIN) {
        mChallengePIN = challengePIN;
    }

    public String getChallengeSeed() {
        return mChallengeSeed;
    }

    public void setChallengeSeed(String challengeSeed) {
        mChallengeSeed = challengeSeed;
    }

    public String getChallengeUseMappedPIN() {
        return mChallengeUseMappedPIN;
    }

    public void setChallengeUseMappedPIN(String challengeUseMappedPIN) {
        mChallengeUseMappedPIN = challengeUseMappedPIN;
    }

    public String getFooter() {
        return mFooter;
    }

    public void setFooter(String footer) {
        mFooter = footer;
    }

    public String getHeader() {
        return mHeader;
    }

    public void setHeader(String header) {
        mHeader = header;
    }

    public String getMobileTextPwd() {
        return mMobileTextPwd;
    }

    public void setMobileTextPwd(String mobileTextPwd) {
        mMobileTextPwd = mobileTextPwd;
    }

    public String getMobileTextUseDirectoryPwd() {
        return mMobileTextUseDirectoryPwd;
    }

    public void setMobileTextUseDirectoryPwd(String mobileTextUseDirectoryPwd) {
        mMobileTextUseDirectoryPwd = mobileTextUseDirectoryPwd;
    }

    public String getMobileTextUseMappedPwd() {
        return mMobileTextUseMappedPwd;
    }

    public void setMobileTextUseMappedPwd(String mobileTextUseMappedPwd) {
        mMobileTextUseMappedPwd = mobileTextUseMappedPwd;
    }

    public String getPasswordPwd() {
        return mPasswordPwd;
    }

    public void setPasswordPwd(String passwordPwd) {
        mPasswordPwd = passwordPwd;
    }

    public String getPasswordUseDirectoryPwd() {
        return mPasswordUseDirectoryPwd;
    }

    public void setPasswordUseDirectoryPwd(String passwordUseDirectoryPwd) {
        mPasswordUseDirectoryPwd = passwordUseDirectoryPwd;
    }

    public String getPasswordUseMappedPwd() {
        return mPasswordUseMappedPwd;
    }

    public void setPasswordUseMappedPwd(String passwordUseMappedPwd) {
        mPasswordUseMappedPwd = passwordUseMappedPwd;
    }

    public String getSynchronizedPIN() {
        return mSynchronizedPIN;
    }

    public void setSynchronizedPIN(String synchronizedPIN) {
        mSynchronizedPIN = synchronizedPIN;
    }

    public String getSynchronizedSeed() {
        return mSynchronizedSeed;
    }

    public void setSynchronizedSeed(String synchronizedSeed) {
        mSynchronizedSeed = synchronizedSeed;
    }

    public String getSynchronizedUseMappedPIN() {
        return mSynchronizedUseMappedPIN;
    }

    public void setSynchronizedUseMappedPIN(String synchronizedUseMappedPIN) {
        mSynchronizedUseMappedPIN = synchronizedUseMappedPIN;
    }

    public String getWebPwd() {
        return mWebPwd;
    }

    public void setWebPwd(String webPwd) {
        mWebPwd = webPwd;
    }

    public String getWebUseMappedPwd() {
        return mWebUseMappedPwd;
    }

    public void setWebUseMappedPwd(String webUseMappedPwd) {
        mWebUseMappedPwd = webUseMappedPwd;
    }

    /**
     * @return the mOATHPwd
     */
    public String getOATHPwd() {
        return mOATHPwd;
    }

    /**
     * @param mOATHPwd
     *            the mOATHPwd to set
     */
    public void setOATHPwd(String mOATHPwd) {
        // The parameter has the field's name, so only this. makes the assignment reach the field;
        // without it the parameter would be assigned to itself.
        this.mOATHPwd = mOATHPwd;
    }

    /**
     * @return the mOATHUseDirectoryPwd
     */
    public String getOATHUseDirectoryPwd() {
        return mOATHUseDirectoryPwd;
    }

    /**
     * @param mOATHUseDirectoryPwd
     *            the mOATHUseDirectoryPwd to set
     */
    public void setOATHUseDirectoryPwd(String mOATHUseDirectoryPwd) {
        // As in setOATHPwd, this. is needed because the parameter hides the field.
        this.mOATHUseDirectoryPwd = mOATHUseDirectoryPwd;
    }

    /**
     * @return the mOATHUseMappedPwd
     */
    public String getOATHUseMappedPwd() {
        return mOATHUseMappedPwd;
    }

    /**
     * @param mOATHUseMappedPwd
     *            the mOATHUseMappedPwd to set
     */
    public void setOATHUseMappedPwd(String mOATHUseMappedPwd) {
        // Here too the parameter hides the field, so this. is needed.
        this.mOATHUseMappedPwd = mOATHUseMappedPwd;
    }

    public String getSenderAddress() {
        return mSenderAddress;
    }

    public void setSenderAddress(String senderAddress) {
        mSenderAddress = senderAddress;
    }

    public int getDefaultNotification() {
        return mDefaultNotification;
    }

    /**
     * Stored as given; only 1 and 2 have a meaning in the field's comment.
     */
    public void setDefaultNotification(int defaultNotification) {
        mDefaultNotification = defaultNotification;
    }

}
