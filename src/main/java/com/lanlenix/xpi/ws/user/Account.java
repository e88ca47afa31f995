package com.lanlenix.xpi.ws.user;

/**
 * Holds a static flag left by obfuscation, read by GlobalAccess; it stays 0 and nothing sets it.
 */
public class Account {

    /**
     * Public and mutable. Nothing here assigns it, so it keeps the default of 0.
     */
    public static int mode;
}
