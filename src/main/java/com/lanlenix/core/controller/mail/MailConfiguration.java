package com.lanlenix.core.controller.mail;

import com.lanlenix.core.storage.SuperStorageEntity;

/**
 * How notification mails are written: whether mail is sent at all, the sender used when a caller
 * gives none, the subject and the character set. Stored once, under the name "MailConfiguration".
 */
public class MailConfiguration extends SuperStorageEntity {

    private static final long serialVersionUID = -4519311808416339035L;

    public static final int[] DEFAULT_CODES = new int[] { 4 };
    public static final int[] NO_CODES = new int[] {};
    public static final int[] STORAGE_KEY = DEFAULT_CODES;
    public static final int[] STORAGE_OPTIONS = NO_CODES;

    /**
     * The defaults apply until a stored configuration is loaded. MailSender refuses every mail
     * while this is false.
     */
    private boolean mEnabled = true;
    private String mSenderAddress = "authentication-service@localhost";
    private String mSubject = "Account information";
    /**
     * MailSender uses this for both the subject and the body.
     */
    private String mCharset = "UTF-8";

    /**
     * Fixed name, since there is only one stored configuration.
     */
    @Override
    public String getValue2() {
        return "MailConfiguration";
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public String getSenderAddress() {
        return mSenderAddress;
    }

    public void setSenderAddress(String senderAddress) {
        mSenderAddress = senderAddress;
    }

    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String subject) {
        mSubject = subject;
    }

    public String getCharset() {
        return mCharset;
    }

    public void setCharset(String charset) {
        mCharset = charset;
    }
}
