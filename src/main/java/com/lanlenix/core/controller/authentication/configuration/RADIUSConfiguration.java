package com.lanlenix.core.controller.authentication.configuration;

import com.lanlenix.core.storage.SuperStorageEntity;

/**
 * The RADIUS side of the authentication service: the port it listens on, the shared secret of its
 * clients and whether a reject tells the client why.
 */
public class RADIUSConfiguration extends SuperStorageEntity {

    private static final long serialVersionUID = -1967212345203316785L;

    public static final int[] DEFAULT_CODES = new int[] { 4 };
    public static final int[] NO_CODES = new int[] {};
    public static final int[] STORAGE_KEY = DEFAULT_CODES;
    public static final int[] STORAGE_OPTIONS = NO_CODES;

    /**
     * 1812 is the port assigned to RADIUS authentication.
     */
    private int mPort = 1812;
    /** No secret until one is configured. */
    private String mSharedSecret;
    /**
     * This is false by default, so a reject gives the client no reason.
     */
    private boolean mShowRejectReason = false;

    @Override
    public String getValue2() {
        return "RADIUSConfiguration";
    }

    public int getPort() {
        return mPort;
    }

    public void setPort(int port) {
        mPort = port;
    }

    public String getSharedSecret() {
        return mSharedSecret;
    }

    /**
     * Stored as given; null returns to the state with no secret.
     */
    public void setSharedSecret(String sharedSecret) {
        mSharedSecret = sharedSecret;
    }

    public boolean isShowRejectReason() {
        return mShowRejectReason;
    }

    public void setShowRejectReason(boolean showRejectReason) {
        mShowRejectReason = showRejectReason;
    }
}
