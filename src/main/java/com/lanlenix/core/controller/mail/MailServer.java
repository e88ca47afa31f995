package com.lanlenix.core.controller.mail;

import com.lanlenix.core.config.Configuration;
import com.lanlenix.core.storage.SuperStorageEntity;

/**
 * The SMTP server notification mails are handed to. Stored once, under the name "MailServer". Until
 * one is stored, the host and port come from the local settings com.lanlenix.core.mail.host
 * (default localhost) and com.lanlenix.core.mail.port (default 25).
 */
public class MailServer extends SuperStorageEntity {

    private static final long serialVersionUID = 6313802563101958416L;

    public static final int[] DEFAULT_CODES = new int[] { 4 };
    public static final int[] NO_CODES = new int[] {};
    public static final int[] STORAGE_KEY = DEFAULT_CODES;
    public static final int[] STORAGE_OPTIONS = NO_CODES;

    public static final String HOST_SETTING = "com.lanlenix.core.mail.host";
    public static final String PORT_SETTING = "com.lanlenix.core.mail.port";

    /**
     * Host and port get their starting values in the constructor.
     */
    private String mHost;
    private int mPort;
    /** Account for SMTP authentication; none when null. */
    private String mAccount;
    private String mAccountPassword;
    /**
     * Off by default. When on, MailManager sets mail.smtp.starttls.enable.
     */
    private boolean mStartTls;
    /** Connect and read timeout in milliseconds. */
    private int mTimeout = 10000;

    /**
     * These are only the starting values. Per the class rule, a stored server takes their place.
     */
    public MailServer() {
        Configuration conf = Configuration.getInstance();
        mHost = conf.getString(HOST_SETTING, "localhost");
        mPort = conf.getInt(PORT_SETTING, 25);
    }

    @Override
    public String getValue2() {
        return "MailServer";
    }

    public String getHost() {
        return mHost;
    }

    public void setHost(String host) {
        mHost = host;
    }

    public int getPort() {
        return mPort;
    }

    public void setPort(int port) {
        mPort = port;
    }

    public String getAccount() {
        return mAccount;
    }

    public void setAccount(String account) {
        mAccount = account;
    }

    public String getAccountPassword() {
        return mAccountPassword;
    }

    public void setAccountPassword(String accountPassword) {
        mAccountPassword = accountPassword;
    }

    public boolean isStartTls() {
        return mStartTls;
    }

    public void setStartTls(boolean startTls) {
        mStartTls = startTls;
    }

    public int getTimeout() {
        return mTimeout;
    }

    /**
     * In milliseconds. MailManager uses it for both the connect and the read timeout.
     */
    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }

    @Override
    public String toString() {
        // Leaves the password out, since MailManager and MailSender log this string.
        return "MailServer(host=" + mHost + ",port=" + mPort + ",account=" + mAccount + ",starttls=" + mStartTls + ")";
    }
}
