package com.lanlenix.xpi.auth;

/**
 * Holds a static flag left by obfuscation; it stays 0 and only SsoAuthenticator writes its own
 * value back.
 */
public class AuthenticatorState {

    /**
     * Static and unsynchronized: shared by all threads and starting at 0.
     */
    public static int counter;
}
